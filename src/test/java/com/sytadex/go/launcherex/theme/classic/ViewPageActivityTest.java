package com.sytadex.go.launcherex.theme.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sytadex.go.launcherex.theme.classic")
public class ViewPageActivityTest {
	static final String WEATHER = Constants.GO_WEATHER_EX_PACKAGE_NAME;
	static final String WEATHER_PLAY = "market://details?id=" + WEATHER;

	private ActivityController<ViewPageActivity> mController;
	private ViewPageActivity mActivity;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Runs the main looper for ms, drawing the window every 50 ms as the screen does. */
	static void run(Activity activity, long ms) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (long t = 0; t < ms; t += 50) {
			activity.getWindow().getDecorView().draw(canvas);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Closes the ad dialog on screen; false when none shows. */
	static boolean closeAd() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.facebook_ad_close) == null) {
			return false;
		}
		dialog.findViewById(R.id.facebook_ad_close).performClick();
		ShadowLooper.idleMainLooper();
		return true;
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	private ViewPageActivity create() {
		mController = Robolectric.buildActivity(ViewPageActivity.class).setup();
		return mActivity = mController.get();
	}

	/** The preview screen after its loading overlay and start-up ad have gone. */
	private ViewPageActivity start() {
		create();
		ShadowLooper.idleMainLooper();
		assertTrue("start-up ad", closeAd());
		run(mActivity, 9000);
		return mActivity;
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	// job 2
	@Test
	public void previewShowsItsPagesAndDotsThenClosesTheLoadingAndShowsAnAdOnPageOne() {
		create();
		ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
		LockerLoadingView loading = (LockerLoadingView) decor.getChildAt(decor.getChildCount() - 1);
		ScrollLayout pager = (ScrollLayout) ((ViewGroup) mActivity.findViewById(R.id.preview_container)).getChildAt(0);
		assertEquals(2, pager.getChildCount());
		String[] previews = { "theme_preview1", "theme_preview2" };
		for (int i = 0; i < 2; i++) {
			ImageView image = (ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			int id = mActivity.getResources().getIdentifier(previews[i], "drawable", mActivity.getPackageName());
			Bitmap expected = BitmapFactory.decodeResource(mActivity.getResources(), id);
			assertTrue(previews[i], ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(expected));
		}
		ViewGroup dots = (ViewGroup) mActivity.findViewById(R.id.llayout);
		assertEquals(2, dots.getChildCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());

		ShadowLooper.idleMainLooper();
		assertTrue(closeAd());
		run(mActivity, 3000);
		assertTrue("loading stays for 5 s without a Facebook result", loading.getParent() != null);
		run(mActivity, 6000);
		assertNull(loading.getParent());

		swipeLeft(pager);
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertTrue("ad on page 1", closeAd());
	}

	static List<Intent> broadcasts(String action) {
		List<Intent> list = new java.util.ArrayList<Intent>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				list.add(intent);
			}
		}
		return list;
	}

	// job 3, weather app installed
	@Test
	public void applyNotifiesThenAfterTheAdAppliesShowsSuccessAndRecommendations() {
		install(WEATHER, 1);
		start();
		click(R.id.viewpage_set_active);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent rate = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
		assertTrue(broadcasts(Constants.ACTION_APPLY_THEME).isEmpty());

		assertTrue(closeAd());
		List<Intent> applied = broadcasts(Constants.ACTION_APPLY_THEME);
		assertEquals(1, applied.size());
		assertEquals(app().getPackageName(), applied.get(0).getStringExtra(Constants.PKGNAME_STRING));
		Dialog success = ShadowDialog.getLatestDialog();
		assertEquals("Theme applied", ((TextView) success.findViewById(R.id.set_activie_theme_success_text)).getText().toString());
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertFalse(success.isShowing());
		assertEquals(RecommendedForYouActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	// job 3, no weather app; the store page from app_config.xml, else the browser
	@Test
	public void applyWithoutTheWeatherAppOpensItsStorePageAfterTheAd() {
		start();
		assertEquals("Get GO Weather EX", ((TextView) mActivity.findViewById(R.id.viewpage_set_active)).getText().toString());
		assertEquals(android.view.View.GONE, mActivity.findViewById(R.id.go_recommend_page).getVisibility());
		click(R.id.viewpage_set_active);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertNull(nextStarted());
		assertTrue(closeAd());
		Intent store = nextStarted();
		assertEquals(WEATHER_PLAY, store.getDataString());
		assertEquals("com.android.vending", store.getPackage());

		shadowOf(app()).checkActivities(true);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "Browser"),
				new android.content.IntentFilter(Intent.ACTION_VIEW) {{ addDataScheme("https"); addCategory(Intent.CATEGORY_DEFAULT); }});
		click(R.id.viewpage_set_active);
		assertTrue(closeAd());
		assertEquals("https://play.google.com/store/apps/details?id=" + WEATHER, nextStarted().getDataString());
	}

	// job 4
	@Test
	public void downloadRecordsTheClickAndOpensTheStoreOrToastsWhileDownloading() {
		start();
		click(R.id.download);
		assertEquals(WEATHER_PLAY, nextStarted().getDataString());
		android.content.SharedPreferences prefs = ThemeUtils.getPreferences(app());
		assertEquals(WEATHER, prefs.getString("current_goapp_download_pkg", null));
		assertEquals(System.currentTimeMillis() / 1000, ThemeUtils.getStatisticsClickDownloadTime(app()), 5);

		android.app.ActivityManager.RunningServiceInfo service = new android.app.ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(app(), GoDownloadService.class);
		shadowOf((android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(java.util.Collections.singletonList(service));
		click(R.id.download);
		assertEquals("Being downloaded, please view the notification bar", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	// job 5
	@Test
	public void moreThemesOpensTheStoreSearchAfterTheAd() {
		start();
		click(R.id.viewpage_free_wallpapers);
		assertNull(nextStarted());
		assertTrue(closeAd());
		Intent store = nextStarted();
		assertEquals("market://search?q=go%20weather%20widget%20theme&c=apps", store.getDataString());
		assertEquals("com.android.vending", store.getPackage());
	}

	// job 6
	@Test
	public void luckyGiftShowsWithANetworkAndPlaysItsAd() {
		start();
		assertEquals(android.view.View.VISIBLE, mActivity.findViewById(R.id.ad_viewpage_lucky_gift).getVisibility());
		click(R.id.ad_viewpage_lucky_gift);
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertTrue(closeAd());
		mController.pause().stop().destroy();

		shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		create();
		assertEquals(android.view.View.GONE, mActivity.findViewById(R.id.ad_viewpage_lucky_bg).getVisibility());
		assertEquals(android.view.View.GONE, mActivity.findViewById(R.id.ad_viewpage_lucky_gift).getVisibility());
	}

	// job 7
	@Test
	public void backIsIgnoredWhileLoadingThenFinishesAfterTheAd() {
		install(WEATHER, 1);
		start();
		mActivity.onBackPressed();
		assertFalse(mActivity.isFinishing());
		run(mActivity, 5500);
		mActivity.onBackPressed();
		assertFalse(mActivity.isFinishing());
		assertTrue(closeAd());
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void backFinishesAtOnceWithoutTheWeatherApp() {
		start();
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void destroyAfterADownloadClickSchedulesTheLauncherCheckAndClearsTheAds() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		start();
		click(R.id.download);
		mController.pause().stop().destroy();
		mController = null;
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(Constants.ACTION_CHECK_GOLAUNCHEREX_EXIST, shadowOf(alarm.operation).getSavedIntent().getAction());
		assertEquals(org.robolectric.shadows.ShadowSystem.currentTimeMillis() + 1800000, alarm.triggerAtTime, 5000);
		assertFalse(com.evrotia.business.ThemeApplication.mFinish);
	}

	private void swipeLeft(ViewGroup pager) {
		long t = SystemClock.uptimeMillis();
		float[] xs = { 300, 280, 200, 100, 20, 20 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 100, 0));
		}
		run(mActivity, 1000);
	}
}
