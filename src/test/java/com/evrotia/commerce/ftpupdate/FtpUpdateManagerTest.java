/*
 * Robolectric tests for the FTP self-update flow. It fetches a version config and downloads the
 * apk to files/ftpupdate/update.apk; a later start offers the apk through a CustomFtpDialog or a
 * notification, and each step is reported to a statistics server. newProcess mimics a restart by
 * nulling singletons, the AlarmProxy receiver and FileProvider's cache while keeping preferences
 * and files. start then builds a manager for a channel whose init callback offers a finished
 * download. sent() picks the ftp_ operations out of the statistics lines received since setUp.
 */
package com.evrotia.commerce.ftpupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.FileProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.commerce.ad.R;
import com.evrotia.commerce.utils.AlarmProxy;
import com.jb.ga0.commerce.util.io.ResourcesProvider;
import com.sytadex.go.launcherex.theme.classic.ViewPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import replacement.Await;
import replacement.ReplacementServer;
import replacement.StatisticsPart;

@RunWith(RobolectricTestRunner.class)
public class FtpUpdateManagerTest {
	/**
	 * The apk URL named by the served config.
	 */
	private static final String APK_URL = "http://update.evrotia.example/ftpupdate/files/theme-update.apk";
	private ReplacementServer mServer;
	private Activity mActivity;
	private byte[] mApk;
	/**
	 * Statistics lines already received before this test; sent() skips them.
	 */
	private int mStatistics;

	@Before
	public void setUp() throws Exception {
		mServer = ReplacementServer.start(0).useAsProxy();
		ShadowAlarmManager.setAutoSchedule(true);
		// Clears an AlarmProxy receiver an earlier test may have left.
		alarmField().set(null, null);
		mStatistics = StatisticsPart.received().size();
		mActivity = Robolectric.setupActivity(Activity.class);
		// The bytes the server serves, which every download is compared against.
		mApk = Files.readAllBytes(ReplacementServer.dataFile("update/theme-update.apk").toPath());
	}

	/** The self-update operations that reached the statistics server since the test began. */
	private List<String> sent() {
		List<String> operations = new ArrayList<String>();
		for (String line : StatisticsPart.received().subList(mStatistics, StatisticsPart.received().size())) {
			// Lines are split on "||"; only those whose item 4 starts with ftp_ and whose item 5
			// is "105" count.
			String[] items = line.split("\\|\\|");
			if (items.length > 5 && items[4].startsWith("ftp_") && items[5].equals("105")) {
				operations.add(items[4]);
			}
		}
		return operations;
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static Field alarmField() throws Exception {
		Field alarm = AlarmProxy.class.getDeclaredField("sAlarm");
		alarm.setAccessible(true);
		return alarm;
	}

	/** A new process: the singletons are gone, the preferences and files stay. */
	private void newProcess() throws Exception {
		// Every static field whose type is its own class holds a singleton; nulling them makes
		// each getInstance build anew.
		for (Class<?> c : Arrays.asList(FtpUpdateManager.class, LocalDataModel.class, FtpDownloader.class,
				ResourcesProvider.class)) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Field alarm = alarmField();
		// The old receiver is unregistered from the application context so that only the next
		// process's receiver stays live.
		if (alarm.get(null) != null) {
			mActivity.getApplicationContext().unregisterReceiver((BroadcastReceiver) alarm.get(null));
			alarm.set(null, null);
		}
		// FileProvider caches path mappings per authority in sCache; clearing it makes the next
		// lookup read them again, as in a new process.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	private FtpUpdateManager start(int channel) throws Exception {
		newProcess();
		// The one-element array lets the listener reach the manager, since the listener is created
		// before getInstance returns it.
		final FtpUpdateManager[] manager = new FtpUpdateManager[1];
		manager[0] = FtpUpdateManager.getInstance(mActivity, channel, new FtpUpdateManager.InitSuccessListener() {
			@Override
			public void onInitSuccess() {
				// On init, offers a finished download through the dialog or the notification.
				manager[0].displayByDownLoadSuccess(mActivity, null);
			}
		});
		manager[0].getLocalVersionBean(mActivity);
		return manager[0];
	}

	/** Waits until the manager's pool has run all its tasks. */
	private static void finish(FtpUpdateManager manager) throws Exception {
		Field f = FtpUpdateManager.class.getDeclaredField("mExecutorService");
		f.setAccessible(true);
		ExecutorService executor = (ExecutorService) f.get(manager);
		// This first idle lets main-thread steps submit their tasks before shutdown closes the
		// pool.
		ShadowLooper.idleMainLooper();
		executor.shutdown();
		assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
	}

	private File apkFile() {
		return new File(mActivity.getFilesDir(), "ftpupdate/update.apk");
	}

	private SharedPreferences prefs() {
		return mActivity.getSharedPreferences("ftp_update_config", Context.MODE_PRIVATE);
	}

	/**
	 * Leaves a version-2 bean for url in the preferences, with the download flag and last update
	 * time, as an earlier process would.
	 */
	private void seedCache(String url, boolean downloaded, long lastUpdateTime) {
		// Empty previews give a dialog with no pictures.
		String json = "{\"versionNumber\":2,\"url\":\"" + url + "\",\"urlType\":\"1\",\"suggest\":1,"
				+ "\"suggestIsForced\":true,\"detail\":\"cached\",\"previews\":\"\"}";
		prefs().edit().putString("version_bean", json).putBoolean("download_success", downloaded)
				.putLong("last_update_time", lastUpdateTime).putInt("last_package_number", 1).commit();
	}

	private void downloaded(final FtpUpdateManager manager) throws Exception {
		// Waits for the download flag, then checks the file against the served apk.
		Await.until(() -> manager.getLocalDataModel().isFtpDownloadSuccess());
		assertArrayEquals(mApk, Files.readAllBytes(apkFile().toPath()));
		Await.until(() -> sent().containsAll(Arrays.asList("ftp_request_config", "ftp_download_apk")));
		// No update dialog may show on this first start; the download is offered only on the next
		// one.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomFtpDialog));
	}

	private static CustomFtpDialog updateDialog() {
		// Returns the first CustomFtpDialog shown so far, or null.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof CustomFtpDialog) {
				return (CustomFtpDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void mainScreenDownloadsOnFirstStartAndShowsTheDialogOnTheNext() throws Exception {
		newProcess();
		// First start through the real main screen, which starts the download.
		Robolectric.buildActivity(ViewPageActivity.class).setup();
		// Channel 0 and a null listener; only used here to watch the download finish.
		downloaded(FtpUpdateManager.getInstance(mActivity, 0, null));

		newProcess();
		// A new process finds the finished download and shows the dialog.
		ViewPageActivity main = Robolectric.buildActivity(ViewPageActivity.class).setup().get();
		Await.until(() -> updateDialog() != null);
		Dialog dialog = updateDialog();
		assertTrue(dialog.isShowing());
		// The dialog spans the full window width.
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
		assertEquals("New weather icons and a clearer clock",
				((TextView) dialog.findViewById(R.id.ftp_dialog_message)).getText().toString());
		// Two preview pictures from the served config.
		assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.ftp_dialog_pics)).getChildCount());
		Await.until(() -> sent().contains("ftp_dialog_show"));
		dialog.findViewById(R.id.ftp_dialog_update).performClick();
		Intent install = shadowOf(main).getNextStartedActivity();
		// Other activities may start first, so intents are skipped until the install one.
		while (!Intent.ACTION_VIEW.equals(install.getAction())) {
			install = shadowOf(main).getNextStartedActivity();
		}
		// A content URI from the FileProvider, read through the content resolver below.
		assertEquals("content", install.getData().getScheme());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(mApk, readAll(install));
	}

	@Test
	public void firstStartDownloadsAndNextStartPostsTheNotification() throws Exception {
		// With channel 201 the next start offers the update as a notification.
		downloaded(start(201));

		start(201);
		final NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for the notification posted with id 153.
		Await.until(() -> shadowOf(nm).getNotification(153) != null);
		Notification notification = shadowOf(nm).getNotification(153);
		assertTrue(notification.bigContentView != null);
		Intent install = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The authority is the app package with ftpfileprovider appended.
		assertEquals("com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.ftpfileprovider",
				install.getData().getAuthority());
		assertArrayEquals(mApk, readAll(install));
		Await.until(() -> sent().contains("ftp_notify_show"));
	}

	private byte[] readAll(Intent install) throws Exception {
		return ReplacementServer.readAll(mActivity.getContentResolver().openInputStream(install.getData()));
	}

	@Test
	public void olderVersionAndStoreUrlDownloadNothing() throws Exception {
		// Per the test name, 202 serves an older version and 203 a store URL.
		for (int channel : new int[] {202, 203}) {
			// Clears the preferences so each channel starts without cached data.
			prefs().edit().clear().commit();
			FtpUpdateManager manager = start(channel);
			// A set last_update_time shows the config was fetched and handled.
			Await.until(() -> prefs().getLong("last_update_time", 0) > 0);
			finish(manager);
			assertNull(manager.getLocalDataModel().getVersonBean());
			assertFalse(apkFile().exists());
		}
	}

	@Test
	public void changedUrlDeletesTheOldFileAndDownloadsAgain() throws Exception {
		// The cached bean names old.apk, marked downloaded, with a last update time of 1 ms, far
		// in the past.
		seedCache("http://update.evrotia.example/ftpupdate/files/old.apk", true, 1);
		apkFile().getParentFile().mkdirs();
		// Content of the old download, which must be replaced.
		Files.write(apkFile().toPath(), "the old apk".getBytes("UTF-8"));
		final FtpUpdateManager manager = start(200);
		Await.until(() -> manager.getLocalDataModel().getVersonBean() != null
				&& APK_URL.equals(manager.getLocalDataModel().getVersonBean().getUrl())
				&& manager.getLocalDataModel().isFtpDownloadSuccess());
		assertArrayEquals(mApk, Files.readAllBytes(apkFile().toPath()));
	}

	@Test
	public void unfinishedDownloadResumesWithRange() throws Exception {
		// Same URL, not finished, updated just now.
		seedCache(APK_URL, false, System.currentTimeMillis());
		apkFile().getParentFile().mkdirs();
		// zeros stand for the part already downloaded: a resumed download keeps them
		FileOutputStream out = new FileOutputStream(apkFile());
		out.write(new byte[5000]);
		out.close();
		final FtpUpdateManager manager = start(200);
		Await.until(() -> manager.getLocalDataModel().isFtpDownloadSuccess());
		byte[] expected = mApk.clone();
		Arrays.fill(expected, 0, 5000, (byte) 0);
		// The 5000 bytes already on disk stay and the rest is appended from offset 5000, so bytes
		// 0–4999 are zero and the rest match the apk.
		assertArrayEquals(expected, Files.readAllBytes(apkFile().toPath()));
	}

	@Test
	public void installStatisticIsSentOnceAfterAnUpgrade() throws Exception {
		// A finished download of the current version, so this start shows the dialog at once.
		seedCache(APK_URL, true, System.currentTimeMillis());
		FtpUpdateManager manager = start(200);
		Await.until(() -> updateDialog() != null);
		assertEquals("the cached version has no previews", 0,
				((LinearLayout) updateDialog().findViewById(R.id.ftp_dialog_pics)).getChildCount());
		finish(manager);
		Await.until(() -> sent().contains("ftp_dialog_show"));
		// No install statistic while the installed version is still older.
		assertFalse(sent().contains("ftp_install"));
		// versionCode becomes 2, equal to the cached bean's versionNumber, as after installing the
		// update.
		shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName())
				.versionCode = 2;
		// The next start sees the upgrade and sends ftp_install.
		finish(start(200));
		Await.until(() -> sent().contains("ftp_install"));
		// A further start must not send it again; the 500 ms sleep gives a late duplicate time to
		// arrive.
		finish(start(200));
		Thread.sleep(500);
		assertEquals(1, Collections.frequency(sent(), "ftp_install"));
	}
}
