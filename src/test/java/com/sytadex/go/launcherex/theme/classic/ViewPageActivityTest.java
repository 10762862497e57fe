/*
 * Runs ViewPageActivity, the theme preview, and checks its pages, dots, loading view, ads, buttons
 * and destroy. The static helpers app, install, nextStarted and broadcasts are shared with the
 * other tests in this package. open() builds the activity and returns the window's top view, the
 * loading view. start() also stops the auto-advance with a tap and closes the start-up ad, which
 * most tests need before they click. runUntil draws a frame and moves the looper 50 ms at a time,
 * so the timed steps measured from mCreated come due in order.
 */
package com.sytadex.go.launcherex.theme.classic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.AssetManager;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.TextView;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sytadex.go.launcherex.theme.classic")
public class ViewPageActivityTest {
	static final String WEATHER = Constants.GO_WEATHER_EX_PACKAGE_NAME;
	private ActivityController<ViewPageActivity> mController;
	private ViewPageActivity mActivity;
	/**
	 * Uptime when the activity was built; loading steps are checked at fixed offsets from it, such
	 * as 3100, 6100 and 9000 ms.
	 */
	private long mCreated;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Installs a package record holding only a name and version code; tests install the same name
	 * again to change its version.
	 */
	static void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	static Intent nextStarted() {
		// Pops the next activity the application started, or null when none is left, so every call
		// consumes one.
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Every broadcast sent so far with this action, in send order.
	 */
	static List<Intent> broadcasts(String action) {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				list.add(intent);
			}
		}
		return list;
	}

	/** Runs the main looper until the uptime, drawing the window every 50 ms as the screen does. */
	private void runUntil(long uptime) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// Stops once uptime reaches the target; a pass advances 50 ms, so the last one may run
		// past it by less than 50 ms.
		while (android.os.SystemClock.uptimeMillis() < uptime) {
			mActivity.getWindow().getDecorView().draw(canvas);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Closes the ad dialog on screen; false when none shows. */
	private static boolean closeAd() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing dialog that holds the ad close button counts; any other dialog, or none,
		// gives false.
		View close = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.facebook_ad_close);
		if (close != null) {
			close.performClick();
			// Lets the work that follows the close, such as a pending start or apply broadcast,
			// run before the caller asserts.
			ShadowLooper.idleMainLooper();
		}
		return close != null;
	}

	/** The preview screen with its start-up ad still open; returns the loading view over it. */
	private View open() {
		// Taken before setup, so offsets from mCreated include the activity's own creation.
		mCreated = android.os.SystemClock.uptimeMillis();
		mController = Robolectric.buildActivity(ViewPageActivity.class).setup();
		mActivity = mController.get();
		ShadowLooper.idleMainLooper();
		ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
		// The loading view is the decor's last child, on top of the content.
		return decor.getChildAt(decor.getChildCount() - 1);
	}

	/**
	 * The preview screen with its start-up ad closed and its auto-advance stopped by a touch, so that
	 * the thread sends nothing to the screen after the test.
	 */
	private void start() {
		open();
		// Down, move and up all at x 300 on the pager, the container's first child: a touch with
		// no scroll.
		drag(((ViewGroup) mActivity.findViewById(R.id.preview_container)).getChildAt(0), 300, 300, 300);
		assertTrue("start-up ad", closeAd());
	}

	/** Drags the pager from the first x to the last one, 20 ms a step. */
	private static void drag(View pager, float... xs) {
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first point is DOWN, the last UP and any between are MOVE, each 20 ms after the
			// one before, all at y 100.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 100, 0));
		}
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		// Skipped when a test has already destroyed its activity and nulled the controller.
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	@Test
	public void previewShowsThePagesAndDotsThenClosesTheLoadingAndShowsAnAdOnPageOne() throws Exception {
		View loading = open();
		assertTrue(loading instanceof LockerLoadingView);
		ViewGroup pager = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.preview_container)).getChildAt(0);
		// The default config lists two previews, so two pages and two dots.
		assertEquals(2, pager.getChildCount());
		for (int i = 0; i < 2; i++) {
			int id = mActivity.getResources().getIdentifier("theme_preview" + (i + 1), "drawable", mActivity.getPackageName());
			// Each page's first child image must hold the same pixels as the decoded
			// theme_previewN drawable, N counting from 1.
			Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getDrawable()).getBitmap();
			assertTrue(shown.sameAs(BitmapFactory.decodeResource(mActivity.getResources(), id)));
		}
		ViewGroup dots = (ViewGroup) mActivity.findViewById(R.id.llayout);
		assertEquals(2, dots.getChildCount());
		// The disabled dot marks the current page: page 0 at start.
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());
		// Waits in real time for the auto-advance, after which the second dot is disabled and page
		// 1 is current.
		replacement.Await.until(() -> !dots.getChildAt(1).isEnabled());
		assertTrue("auto-advance onto page 1", dots.getChildAt(0).isEnabled());
		runUntil(android.os.SystemClock.uptimeMillis() + 500);
		// On page 1 the pager has scrolled one full width.
		assertEquals(pager.getWidth(), pager.getScrollX());
		// The loading text is private, so it is read by reflection to follow the steps over time.
		java.lang.reflect.Field text = LockerLoadingView.AnimationView.class.getDeclaredField("mLoadingText");
		text.setAccessible(true);
		runUntil(mCreated + 3100);
		// Checked 100 ms after the 3 s and 6 s marks from creation.
		assertEquals("Decompressing…", text.get(((ViewGroup) loading).getChildAt(0)));
		runUntil(mCreated + 6100);
		assertEquals("Optimizing…", text.get(((ViewGroup) loading).getChildAt(0)));
		assertNotNull("loading stays while the start-up ad shows", loading.getParent());
		assertTrue("start-up ad", closeAd());
		runUntil(mCreated + 9000);
		// By 9 s, with the ad closed and no Facebook app, the loading view has removed itself.
		assertNull("without the Facebook app there is no result to wait for", loading.getParent());

		// A rightward drag goes back to page 0, whose dot is then disabled; the leftward drag
		// returns to page 1, which shows an ad.
		drag(pager, 20, 40, 120, 220, 300, 300);
		runUntil(android.os.SystemClock.uptimeMillis() + 1000);
		assertFalse(dots.getChildAt(0).isEnabled());
		drag(pager, 300, 280, 200, 100, 20, 20);
		runUntil(android.os.SystemClock.uptimeMillis() + 1000);
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertTrue("ad on page 1", closeAd());
	}

	// Back reaches the loading view, in touch mode as a phone starts
	@Test
	public void backDuringLoadingPlaysTheDoneAnimation() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Touch mode is set before the activity is built, so the window starts in it.
		View loading = open();
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runUntil(mCreated + 8500);
		assertNull("done before the 9 s step asks for it", loading.getParent());
	}

	/** The app's assets, with a theme config that lists one preview. */
	@org.robolectric.annotation.Implements(value = AssetManager.class, minSdk = 34)
	public static class OnePreviewAssets extends ShadowArscAssetManager14 {
		@org.robolectric.annotation.RealObject
		AssetManager mReal;

		@org.robolectric.annotation.Implementation
		protected java.io.InputStream open(String name) throws java.io.IOException {
			return !"themecfg.xml".equals(name) ? mReal.open(name, AssetManager.ACCESS_STREAMING)
					: new java.io.ByteArrayInputStream("<theme><preview preview1=\"theme_preview1\" /></theme>".getBytes("UTF-8"));
		}
	}

	@Test
	@Config(shadows = OnePreviewAssets.class)
	public void aConfigWithOnePreviewShowsOnePageAndDot() {
		// One listed preview gives one pager page and one dot.
		open();
		assertEquals(1, ((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.preview_container)).getChildAt(0)).getChildCount());
		assertEquals(1, ((ViewGroup) mActivity.findViewById(R.id.llayout)).getChildCount());
	}

	// Weather app installed
	@Test
	public void applyNotifiesThenAfterTheAdAppliesShowsSuccessAndRecommendations() {
		install(WEATHER, 1);
		start();
		// With the weather app installed, set-active first posts a notification whose content
		// intent opens RateActivity, and holds back the apply broadcast until the ad closes.
		click(R.id.viewpage_set_active);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent rate = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
		assertTrue(broadcasts(Constants.ACTION_APPLY_THEME).isEmpty());

		// Closing the ad sends one apply broadcast naming this package and shows the success
		// dialog.
		assertTrue(closeAd());
		List<Intent> applied = broadcasts(Constants.ACTION_APPLY_THEME);
		assertEquals(1, applied.size());
		assertEquals(app().getPackageName(), applied.get(0).getStringExtra(Constants.PKGNAME_STRING));
		Dialog success = ShadowDialog.getLatestDialog();
		assertNotNull(success.findViewById(R.id.set_activie_theme_success_text));
		// 1.6 s of looper time later the success dialog is gone and the recommendations screen has
		// started.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertFalse(success.isShowing());
		assertEquals(RecommendedForYouActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	// No weather app: its store page from app_config.xml after the ad, else the browser
	@Test
	public void applyWithoutTheWeatherAppOpensItsStorePageAfterTheAd() {
		start();
		// Without the weather app, the button offers the download and the recommend page is
		// hidden.
		assertEquals("Get GO Weather EX", ((TextView) mActivity.findViewById(R.id.viewpage_set_active)).getText().toString());
		assertEquals(View.GONE, mActivity.findViewById(R.id.go_recommend_page).getVisibility());
		click(R.id.viewpage_set_active);
		// Nothing starts until the ad is closed.
		assertNull(nextStarted());
		assertTrue(closeAd());
		Intent store = nextStarted();
		assertEquals("market://details?id=" + WEATHER, store.getDataString());
		assertEquals("com.android.vending", store.getPackage());

		// From here a started activity must resolve: only an https browser is registered, so the
		// store intent cannot resolve and the https store page opens instead.
		shadowOf(app()).checkActivities(true);
		ComponentName browser = new ComponentName("browser", "Browser");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
		https.addDataScheme("https");
		https.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, https);
		click(R.id.viewpage_set_active);
		assertTrue(closeAd());
		assertEquals("https://play.google.com/store/apps/details?id=" + WEATHER, nextStarted().getDataString());
	}

	@Test
	public void downloadRecordsTheClickAndOpensTheStoreOrToastsWhileDownloading() {
		start();
		// A download click opens the store page and records the package being downloaded and the
		// click time in seconds, within 5 s of now.
		click(R.id.download);
		assertEquals("market://details?id=" + WEATHER, nextStarted().getDataString());
		assertEquals(WEATHER, ThemeUtils.getPreferences(app()).getString("current_goapp_download_pkg", null));
		assertEquals(System.currentTimeMillis() / 1000, ThemeUtils.getStatisticsClickDownloadTime(app()), 5);

		// Lists GoDownloadService as running, so a second click toasts instead of opening the
		// store.
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(app(), GoDownloadService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
		click(R.id.download);
		assertEquals("Being downloaded, please view the notification bar", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void moreThemesOpensTheStoreSearchAfterTheAd() {
		start();
		click(R.id.viewpage_free_wallpapers);
		assertNull(nextStarted());
		assertTrue(closeAd());
		assertEquals("market://search?q=go%20weather%20widget%20theme&c=apps", nextStarted().getDataString());
	}

	@Test
	public void luckyGiftShowsWithANetworkAndPlaysItsAd() {
		start();
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ad_viewpage_lucky_gift).getVisibility());
		click(R.id.ad_viewpage_lucky_gift);
		// 700 ms of looper time lets the gift's ad come up before it is closed.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertTrue(closeAd());
		// Destroyed here before start() builds a new activity and controller, so tearDown destroys
		// only the second one.
		mController.pause().stop().destroy();

		// With no active network, both gift views are gone.
		shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertEquals(View.GONE, mActivity.findViewById(R.id.ad_viewpage_lucky_bg).getVisibility());
		assertEquals(View.GONE, mActivity.findViewById(R.id.ad_viewpage_lucky_gift).getVisibility());
	}

	@Test
	public void backIsIgnoredWhileLoadingThenFinishesAfterTheAdOrAtOnceWithoutTheWeatherApp() {
		install(WEATHER, 1);
		start();
		// Back is ignored during loading; at 10 s, after loading, back shows an ad, and the
		// activity finishes only when the ad closes.
		mActivity.onBackPressed();
		assertFalse(mActivity.isFinishing());
		runUntil(mCreated + 10000);
		mActivity.onBackPressed();
		assertFalse(mActivity.isFinishing());
		assertTrue(closeAd());
		assertTrue(mActivity.isFinishing());
		// The first activity is destroyed before start() replaces the controller.
		mController.destroy();

		shadowOf(app().getPackageManager()).deletePackage(WEATHER);
		start();
		// Without the weather app, back finishes at once, even while loading.
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void destroyAfterADownloadClickSchedulesTheLauncherCheckAndClearsTheAds() {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		start();
		click(R.id.download);
		mController.pause().stop().destroy();
		// Nulled, so tearDown does not destroy the activity a second time.
		mController = null;
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(Constants.ACTION_CHECK_GOLAUNCHEREX_EXIST, shadowOf(alarm.operation).getSavedIntent().getAction());
		// The launcher check is due 1 800 000 ms (30 minutes) after now, within 5 s.
		assertEquals(ShadowSystem.currentTimeMillis() + 1800000, alarm.triggerAtTime, 5000);
		assertFalse(com.evrotia.business.ThemeApplication.mFinish);
	}
}
