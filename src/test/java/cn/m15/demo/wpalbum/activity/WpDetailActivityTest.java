/*
 * Robolectric tests for the wallpaper detail screen, each run with its own ReplacementServer as
 * proxy. start builds a three-wallpaper album and lets WpDetailActivity.goToActivity launch from a
 * MainActivity. It then replays the captured intent and idles the main looper. One test follows
 * the "current / total" counter through paging and recreation; the other checks the download
 * button with no handler, then a browser, then a store registered.
 */
package cn.m15.demo.wpalbum.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WpDetailActivityTest {
	private ReplacementServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = ReplacementServer.start(0).useAsProxy();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** WpDetailActivity on the given wallpaper of album 1, started the way the album screen starts it. */
	private ActivityController<WpDetailActivity> start(int index) {
		WpAlbumDetail album = new WpAlbumDetail();
		album.mId = 1;
		album.mPackageName = "com.example.wallpaper.nightcity";
		album.mWallpapers = new ArrayList<Wallpaper>();
		for (int i = 1; i <= 3; i++) {
			Wallpaper wallpaper = new Wallpaper();
			wallpaper.mSource = "http://api.wpalbum.example/wpalbum/img/1/wp" + i + ".png";
			album.mWallpapers.add(wallpaper);
		}
		// Only built, not set up: it just serves as the context whose startActivity call is
		// captured.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		WpDetailActivity.goToActivity(main, index, album);
		// Taking the intent goToActivity started keeps the test on the same extras the app passes.
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<WpDetailActivity> controller = Robolectric.buildActivity(WpDetailActivity.class, intent).setup();
		// Runs main-thread work posted during setup before the caller asserts.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/**
	 * The two texts together read like "2 / 3"; how the separator is split between them doesn't
	 * matter to the asserts.
	 */
	private static String counter(WpDetailActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_wp_current_index)).getText() + ""
				+ ((TextView) activity.findViewById(R.id.tv_wp_amount)).getText();
	}

	@Test
	public void counterFollowsPageAndSavedPageWinsOnRecreation() {
		ActivityController<WpDetailActivity> controller = start(1);
		// Index 1 is the second of three wallpapers, so the counter is 1-based.
		assertEquals("2 / 3", counter(controller.get()));
		// white on the dark action bar
		assertEquals(0xffffff, ((TextView) controller.get().findViewById(R.id.tv_wp_amount)).getCurrentTextColor() & 0xffffff);

		((ViewPager) controller.get().findViewById(R.id.vp_wallpaper)).setCurrentItem(2);
		assertEquals("3 / 3", counter(controller.get()));

		// The restored page is 2, the one paged to, not the intent's starting index 1.
		controller.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals("3 / 3", counter(controller.get()));
	}

	@Test
	public void downloadOpensStoreElseBrowserElseToast() {
		// With activity checking on, startActivity fails when nothing resolves the intent, so the
		// first click, with no handler registered, ends in the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WpDetailActivity activity = start(0).get();

		activity.findViewById(R.id.btn_download).performClick();
		assertEquals(activity.getString(R.string.wpa_no_google_play_or_browser), ShadowToast.getTextOfLatestToast());

		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		// A browser that handles only https: the next click opens the Play web page.
		handle(pm, new ComponentName("com.example.browser", "Browser"), "https");
		activity.findViewById(R.id.btn_download).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		// split("&")[0] keeps the text before any extra query parameters, so only the base URL
		// with the package id is compared.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.wallpaper.nightcity",
				browser.getDataString().split("&")[0]);

		// With a market handler added as well, the store wins and the intent is pinned to its
		// package.
		handle(pm, new ComponentName("com.android.vending", "Store"), "market");
		activity.findViewById(R.id.btn_download).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.vending", store.getPackage());
		assertEquals("market://details?id=com.example.wallpaper.nightcity", store.getDataString().split("&")[0]);
	}

	/**
	 * Registers component for ACTION_VIEW with the given scheme; CATEGORY_DEFAULT is needed
	 * because implicit startActivity intents carry that category.
	 */
	private static void handle(ShadowPackageManager pm, ComponentName component, String scheme) {
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(component, filter);
	}
}
