/*
 * Sends broadcasts with hide-icon, package added/removed/replaced and screen-edit actions to the
 * receiver that the manifest registers. It then checks the effects through preferences, component
 * enabled states, started activities and the statistics lines that a local server collects. The
 * helpers from ViewPageActivityTest install package records with chosen version codes and pop
 * started activities, so each test builds up its launcher setup between broadcasts. Each send
 * drains the main looper, so work the receiver posts there is done before the asserts.
 */
package com.sytadex.go.launcherex.theme.classic;

import static com.sytadex.go.launcherex.theme.classic.ViewPageActivityTest.app;
import static com.sytadex.go.launcherex.theme.classic.ViewPageActivityTest.install;
import static com.sytadex.go.launcherex.theme.classic.ViewPageActivityTest.nextStarted;
import static org.junit.Assert.*;

import android.content.*;
import android.content.pm.*;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import replacement.Await;
import replacement.ReplacementServer;
import replacement.StatisticsPart;

@RunWith(RobolectricTestRunner.class)
public class ComponentControlReceiverTest {

	/** Delivers the broadcast as the system does: to the receiver that the manifest registers for it. */
	private static void send(Intent intent) throws Exception {
		// Resolves by the intent's action and data as the manifest's filters do; the count check
		// fails if a changed filter routes the intent to no receiver or to several.
		List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app(), intent);
		// Runs anything the receiver posted to the main looper before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static Intent packageIntent(String action, String pkg) {
		// Package broadcasts carry the package as a package: URI in the data, e.g.
		// package:not.a.launcher.
		return new Intent(action, Uri.parse("package:" + pkg));
	}

	/**
	 * Three states: null while the key was never written, else the stored flag, so a test can tell
	 * an untouched flag from one set to false.
	 */
	private static Boolean uninstalled() {
		return ThemeUtils.getPreferences(app()).contains("golauncher_uninstalled")
				? ThemeUtils.getPreferences(app()).getBoolean("golauncher_uninstalled", false) : null;
	}

	@Test
	public void hideThemeIconPromptsTheUpgradeOnceForAnOldLauncherAndMarksTheThemeUsed() throws Exception {
		// A hide request naming another theme package leaves this theme's used flag unset.
		Intent other = new Intent(Constants.ACTION_HIDE_THEME_ICON).putExtra(Constants.PKGNAME_STRING, "other.theme");
		send(other);
		assertFalse(ThemeUtils.isEverUsed(app()));

		Intent noLauncher = new Intent(Constants.ACTION_HIDE_THEME_ICON).putExtra(Constants.PKGNAME_STRING, app().getPackageName());
		send(noLauncher);
		assertTrue(ThemeUtils.isEverUsed(app()));

		install(Constants.PACKAGE_LAUNCHER, 319);
		// Copies the earlier intent and adds the launcher package name, so the receiver can look
		// up the launcher just installed with version code 319.
		Intent hide = new Intent(noLauncher).putExtra(Constants.LAUNCHER_PKGNAME_STRING, Constants.PACKAGE_LAUNCHER);
		send(hide);
		Intent prompt = nextStarted();
		assertEquals(UpdataActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals(Constants.PACKAGE_LAUNCHER, prompt.getStringExtra("packageName"));
		assertTrue(prompt.getBooleanExtra("upgrade", false));
		assertTrue(GoLauncherUtils.isShowUpgradeDialog(app()));
		// The same broadcast again starts nothing: the prompt appears once, and the upgrade-dialog
		// flag is already set.
		send(hide);
		assertNull(nextStarted());
	}

	@Test
	public void launcherAddedSendsTheDriveInstallStatisticOnlyWithinTwentyMinutesOfTheDownloadClick() throws Exception {
		// Port 0 takes a free port, and the app's HTTP goes through this server so uploads land in
		// StatisticsPart; the finally block stops it even when an assert fails.
		ReplacementServer server = ReplacementServer.start(0).useAsProxy();
		try {
			// Baseline count, so only uploads made by this test are compared.
			int sent = StatisticsPart.received().size();
			long now = System.currentTimeMillis() / 1000;
			// A click 1230 s back is 20.5 minutes, past the limit: adding the launcher still
			// writes the uninstalled flag as false but sends no statistic.
			ThemeUtils.setStatisticsClickDownloadTime(app(), now - 1230);
			send(packageIntent(Intent.ACTION_PACKAGE_ADDED, Constants.PACKAGE_LAUNCHER));
			assertEquals(Boolean.FALSE, uninstalled());
			// 1170 s is 19.5 minutes, inside the limit, but the added package is not the launcher,
			// so again nothing is sent.
			ThemeUtils.setStatisticsClickDownloadTime(app(), now - 1170);
			send(packageIntent(Intent.ACTION_PACKAGE_ADDED, "not.a.launcher"));
			// Uploads finish asynchronously (Await is needed below), so the test waits a moment
			// before checking that none arrived.
			Thread.sleep(300);
			assertEquals(sent, StatisticsPart.received().size());

			// The launcher added with the click still 1170 s back sends exactly one line, and the
			// unsend flag clears once it is done.
			send(packageIntent(Intent.ACTION_PACKAGE_ADDED, Constants.PACKAGE_LAUNCHER));
			Await.until(() -> !ThemeUtils.getIsStatisticsDriveInstallUnsend(app()));
			assertEquals(sent + 1, StatisticsPart.received().size());
			assertTrue(StatisticsPart.received().get(sent).contains("||" + app().getPackageName() + "||1||-1||1||"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void removedSetsTheLauncherUninstalledWhenNoneIsLeftAndReplacedClearsIt() throws Exception {
		// With PACKAGE_LAUNCHER_ZH still installed, removing PACKAGE_LAUNCHER leaves the flag
		// unwritten.
		install(Constants.PACKAGE_LAUNCHER_ZH, 1);
		send(packageIntent(Intent.ACTION_PACKAGE_REMOVED, Constants.PACKAGE_LAUNCHER));
		assertNull(uninstalled());
		// Deletes the package before its removal broadcast, so the receiver finds no launcher left
		// and writes true.
		org.robolectric.Shadows.shadowOf(app().getPackageManager()).deletePackage(Constants.PACKAGE_LAUNCHER_ZH);
		send(packageIntent(Intent.ACTION_PACKAGE_REMOVED, Constants.PACKAGE_LAUNCHER_ZH));
		assertEquals(Boolean.TRUE, uninstalled());
		// Replacing an unrelated package keeps the flag; replacing the launcher writes false.
		send(packageIntent(Intent.ACTION_PACKAGE_REPLACED, "not.a.launcher"));
		assertEquals(Boolean.TRUE, uninstalled());
		send(packageIntent(Intent.ACTION_PACKAGE_REPLACED, Constants.PACKAGE_LAUNCHER));
		assertEquals(Boolean.FALSE, uninstalled());
	}

	@Test
	public void screenEditHidesThePreviewOrAsksAnOldLauncherToUpgrade() throws Exception {
		PackageManager pm = app().getPackageManager();
		ComponentName preview = new ComponentName(app(), ViewPageActivity.class);
		Intent edit = new Intent(Constants.ACTION_MYTHEME_SCREEN_EDIT).putExtra(Constants.PKGNAME_STRING, app().getPackageName());
		// With only the launcher at version 299, screen edit leaves the preview activity in its
		// default state.
		install(Constants.PACKAGE_LAUNCHER, 299);
		send(edit);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(preview));

		// Once the weather package is also installed, the same broadcast disables the preview
		// activity and starts nothing.
		install(Constants.GO_WEATHER_EX_PACKAGE_NAME, 1);
		send(edit);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(preview));
		assertNull(nextStarted());

		// Reinstalling the launcher as 298 re-enables the preview and starts NotificationActivity
		// with the upgrade-dialog extra, which 299 did not.
		install(Constants.PACKAGE_LAUNCHER, 298);
		send(edit);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(preview));
		Intent upgrade = nextStarted();
		assertEquals(NotificationActivity.class.getName(), upgrade.getComponent().getClassName());
		assertTrue(upgrade.getBooleanExtra("show_upgrade_dialog_by_apply_theme", false));
		assertTrue(GoLauncherUtils.isShowUpgradeDialog(app()));
	}
}
