/*
 * Launches NotificationActivity behind a local server that collects statistics uploads, and checks
 * what each launch starts, broadcasts and sends. The first launch sends one activation line,
 * broadcasts one home-screen shortcut that resolves back to this activity, opens the preview and
 * finishes. A second launch opens the preview again with no new shortcut or line. With attached
 * asset parts, a launch merges them into one file. With the launcher installed, it applies the
 * theme behind a progress dialog instead of opening the preview.
 */
package com.sytadex.go.launcherex.theme.classic;

import static com.sytadex.go.launcherex.theme.classic.ViewPageActivityTest.app;
import static com.sytadex.go.launcherex.theme.classic.ViewPageActivityTest.broadcasts;
import static com.sytadex.go.launcherex.theme.classic.ViewPageActivityTest.install;
import static com.sytadex.go.launcherex.theme.classic.ViewPageActivityTest.nextStarted;
import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.*;

import replacement.Await;
import replacement.ReplacementServer;
import replacement.StatisticsPart;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
	/**
	 * Action of the shortcut broadcast; tests filter the app's broadcasts by it.
	 */
	private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private ReplacementServer mServer;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes a free port; app HTTP goes through it, and tearDown stops it after every
		// test.
		mServer = ReplacementServer.start(0).useAsProxy();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private NotificationActivity launch() {
		// setup() runs create, start and resume, so whatever onCreate starts is visible when this
		// returns.
		return Robolectric.buildActivity(NotificationActivity.class).setup().get();
	}

	@Test
	public void launchSendsTheActivationOnceAddsTheShortcutOnFirstOpenAndOpensThePreview() throws Exception {
		int sent = StatisticsPart.received().size();
		NotificationActivity activity = launch();
		Intent preview = nextStarted();
		assertEquals(ViewPageActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(4, preview.getIntExtra("adintent_id", 0));
		assertTrue(activity.isFinishing());
		List<Intent> shortcuts = broadcasts(SHORTCUT);
		assertEquals(1, shortcuts.size());
		assertEquals(app().getString(R.string.app_name), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(NotificationActivity.class.getName(), opens.resolveActivity(app().getPackageManager()).getClassName());
		// The activation upload is asynchronous: wait until its unsend flag clears, then exactly
		// one new line must have arrived.
		Await.until(() -> !ThemeUtils.getIsStatisticsActivateUnsend(app()));
		List<String> lines = StatisticsPart.received();
		assertEquals(sent + 1, lines.size());
		assertTrue(lines.get(sent), lines.get(sent).endsWith("||" + app().getPackageName() + "||0||1||-1||-1||-1||-1||"));

		launch();
		assertEquals(ViewPageActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(1, broadcasts(SHORTCUT).size());
		// Gives any second upload time to arrive, then checks that none did.
		Thread.sleep(300);
		assertEquals(sent + 1, StatisticsPart.received().size());
	}

	@Test
	public void anAttachedApkIsMergedThenOpensThePreviewWithoutALauncherOrAppliesTheThemeWithOne() throws Exception {
		// A temporary APK with two asset entries written as part1 then part0, added to the app's
		// asset paths by reflection on addAssetPath.
		File apk = File.createTempFile("attached", ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		for (String part : new String[] { "part1", "part0" }) {
			zip.putNextEntry(new ZipEntry("assets/attach/" + part));
			zip.write(part.getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(app().getAssets(), apk.getPath());

		launch();
		Await.until(() -> broadcasts(SHORTCUT).size() == 1);
		assertEquals(ViewPageActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The merged file reads part0part1, so the parts are joined in part order, not in the
		// order the zip holds them.
		assertEquals("part0part1", new String(Files.readAllBytes(new File(MergeUtil.getMergeFileName()).toPath()), "UTF-8"));

		// With the launcher at version 400, the launch shows a progress dialog, broadcasts the
		// apply only later, then hides the dialog, toasts, finishes and starts no activity.
		install(Constants.PACKAGE_LAUNCHER, 400);
		NotificationActivity activity = launch();
		Await.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Checked while the dialog shows: the apply broadcast has not been sent yet.
		assertTrue(broadcasts(Constants.ACTION_APPLY_THEME).isEmpty());
		Await.until(() -> broadcasts(Constants.ACTION_APPLY_THEME).size() == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请返回桌面观看主题效果", ShadowToast.getTextOfLatestToast());
		assertTrue("the hidden activity ends after the apply", activity.isFinishing());
		assertNull(nextStarted());
	}
}
