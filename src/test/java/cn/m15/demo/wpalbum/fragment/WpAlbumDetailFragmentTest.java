/*
 * Robolectric tests for the album screen inside MainActivity, served by a ReplacementServer acting
 * as proxy. waitFor polls a Condition while moving fake and real time, then asserts it;
 * waitForAlbum waits until the description shows a given album. The tests load album 1, switch to
 * album 2 and open a wallpaper. They also cover the no-network dialog, the server-failure toast
 * with the refresh button, and keeping the album and last id across recreation.
 */
package cn.m15.demo.wpalbum.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.MainActivity;
import cn.m15.demo.wpalbum.activity.WpDetailActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WpAlbumDetailFragmentTest {
	/**
	 * Descriptions of albums 1 and 2 as served; seeing one on screen marks that album as loaded.
	 */
	private static final String ALBUM_1 = "Night city: dark streets and neon lights.";
	private static final String ALBUM_2 = "Sea and sky: calm blue horizons.";

	private ReplacementServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = ReplacementServer.start(0).useAsProxy();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private interface Condition {
		boolean met();
	}

	/**
	 * Polls at most 500 rounds of 20 ms, about 10 s, and fails the test if the condition still
	 * isn't met.
	 */
	private static void waitFor(Condition condition) throws InterruptedException {
		// fake time moves too, so that Picasso's batched deliveries arrive
		for (int i = 0; i < 500 && !condition.met(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			// The real sleep gives background threads time to finish between rounds.
			Thread.sleep(20);
		}
		// One last idle delivers what arrived during the final sleep before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(condition.met());
	}

	private static void waitForAlbum(final MainActivity activity, final String detail) throws InterruptedException {
		waitFor(new Condition() {
			@Override
			public boolean met() {
				TextView desc = (TextView) activity.findViewById(R.id.tv_wp_album_desc);
				// findViewById gives null until the fragment's layout exists.
				return desc != null && desc.getText().toString().equals(detail);
			}
		});
	}

	@Test
	public void showsAlbumFromServerRefreshesAndOpensWallpaper() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForAlbum(activity, ALBUM_1);
		GridView grid = (GridView) activity.findViewById(R.id.lv_wp_album);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The adapter holds two entries besides the wallpapers: 3 for album 1 here, 4 for album 2
		// below.
		assertEquals(2 + 3, grid.getAdapter().getCount());
		// Waits for the cover image to load as well.
		waitFor(new Condition() {
			@Override
			public boolean met() {
				return ((ImageView) activity.findViewById(R.id.iv_wp_album_cover)).getDrawable() != null;
			}
		});

		// The refresh button loads the next album.
		activity.findViewById(R.id.iv_change_wp_album).performClick();
		waitForAlbum(activity, ALBUM_2);
		assertEquals(2 + 4, grid.getAdapter().getCount());

		// Position 3 opens wallpaper index 1: the first two grid positions aren't wallpapers, so 3
		// - 2 = 1.
		grid.performItemClick(null, 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WpDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("current_index", -1));
		WpAlbumDetail album = intent.getParcelableExtra("wp_album");
		assertEquals(2, album.mId);
		assertEquals(4, album.mWallpapers.size());
	}

	@Test
	public void errorsShowDialogOrToastAndTheRefreshButton() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in this test.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// With no active network, the load ends in an AlertDialog rather than a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Condition() {
			@Override
			public boolean met() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		// After the error the progress bar is hidden and the refresh button shown.
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_change_wp_album).getVisibility());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// network back, but the server is gone: another error, the toast
		shadowOf(cm).setActiveNetworkInfo(connected);
		mServer.stop();
		// A new activity repeats the load, now with network but no server.
		final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Condition() {
			@Override
			public boolean met() {
				// The refresh button showing marks that the failed load has finished; the toast
				// can't be polled through views.
				return second.findViewById(R.id.iv_change_wp_album).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, second.findViewById(R.id.progressbar).getVisibility());
		assertEquals(second.getString(R.string.wpa_request_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recreationKeepsAlbumCountAndLastId() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitForAlbum(controller.get(), ALBUM_1);

		// The grid is asserted right after recreation with no waiting, so the album comes back
		// without a new network round.
		controller.recreate();
		MainActivity activity = controller.get();
		GridView grid = (GridView) activity.findViewById(R.id.lv_wp_album);
		assertEquals(2 + 3, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());

		// the next album follows the restored last id (a lost count would ask for the first again)
		activity.findViewById(R.id.iv_change_wp_album).performClick();
		waitForAlbum(activity, ALBUM_2);
	}
}
