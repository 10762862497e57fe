/*
 * Inflates the native ad container from its layout and checks which face it shows. One face is the
 * preset ad built from app resources; the other shows a loaded NativeAd's title, body, action and
 * media. ADPreloader holds static load state keyed by ints, so setUp and tearDown clear it around
 * every test. A test feeds the container through initAD with a key or an ad and a shrink percent,
 * or through initADWithArgs. It then measures at a fixed width, because the expected image heights
 * are scaled from that width.
 */
package com.sytadex.go.launcherex.theme.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookNativeAdContainerTest {
	/**
	 * Exact measured width; every expected image height in these tests is derived from it.
	 */
	private static final int WIDTH = 600;

	private Activity mActivity;

	/** A native ad that the network has filled: the stand-in never loads one by itself. */
	static class LoadedAd extends NativeAd {
		LoadedAd(Activity activity) {
			super(activity, "test");
		}

		@Override
		public boolean isAdLoaded() {
			return true;
		}

		@Override
		public String getAdTitle() {
			return "Loaded title";
		}

		@Override
		public String getAdBody() {
			return "Loaded body";
		}

		@Override
		public String getAdCallToAction() {
			return "Open";
		}

		@Override
		public Image getAdCoverImage() {
			// 400 x 100 is a 4:1 ratio, so at width 600 the media view is expected to be 600 / 4 =
			// 150 high.
			return new Image("cover", 400, 100);
		}
	}

	@Before
	public void setUp() {
		// The preload state is static and would otherwise carry over from an earlier test.
		ADPreloader.clearAD();
		mActivity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		ADPreloader.clearAD();
	}

	private FacebookNativeAdContainer newContainer() {
		return (FacebookNativeAdContainer) mActivity.getLayoutInflater().inflate(R.layout.facebook_native_ad_container,
				null);
	}

	private void measure(FacebookNativeAdContainer container) {
		// Exactly 600 wide with unbounded height, so the container sizes its images from the width
		// alone.
		container.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	private String text(FacebookNativeAdContainer container, int id) {
		return ((TextView) container.findViewById(id)).getText().toString();
	}

	private int visibility(FacebookNativeAdContainer container, int id) {
		return container.findViewById(id).getVisibility();
	}

	/**
	 * A package record named Constants.FACEBOOK makes the Facebook app count as installed.
	 */
	private void installFacebook() {
		PackageInfo info = new PackageInfo();
		info.packageName = Constants.FACEBOOK;
		shadowOf(mActivity.getPackageManager()).installPackage(info);
	}

	/**
	 * The preset face: the preset title, the preset cover visible and the ad media view gone.
	 */
	private void assertPreset(FacebookNativeAdContainer container) {
		assertEquals(mActivity.getString(R.string.preset_facebook_ad_title), text(container, R.id.nativeAdTitle));
		assertEquals(View.VISIBLE, visibility(container, R.id.presetCover));
		assertEquals(View.GONE, visibility(container, R.id.nativeAdMedia));
	}

	@Test
	public void showsThePresetAdWithoutTheFacebookApp() {
		FacebookNativeAdContainer container = newContainer();
		// Key 0 with nothing preloaded and no Facebook package: ADPreloader records a failure and
		// the container shows the preset.
		container.initAD(0, 0);
		measure(container);

		assertTrue(ADPreloader.sFacebookFailed);
		assertEquals(View.VISIBLE, visibility(container, R.id.facebook_native_ad));
		assertPreset(container);
		assertEquals(mActivity.getString(R.string.preset_facebook_ad_body), text(container, R.id.nativeAdBody));
		assertEquals(mActivity.getString(R.string.preset_facebook_ad_action), text(container, R.id.nativeAdCallToAction));
		ImageView icon = (ImageView) container.findViewById(R.id.nativeAdIcon);
		assertEquals(R.drawable.preset_facebook_ad_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		ImageView cover = (ImageView) container.findViewById(R.id.presetCover);
		Drawable drawable = cover.getDrawable();
		// The cover keeps the drawable's aspect ratio at the measured width: intrinsicHeight * 600
		// / intrinsicWidth, e.g. a 300 x 150 drawable gives 150 * 600 / 300 = 300.
		assertEquals(drawable.getIntrinsicHeight() * WIDTH / drawable.getIntrinsicWidth(), cover.getLayoutParams().height);

		// The preset call-to-action starts an activity whose data is the preset link string.
		container.findViewById(R.id.nativeAdCallToAction).performClick();
		assertEquals(mActivity.getString(R.string.preset_facebook_ad_link),
				shadowOf(mActivity).getNextStartedActivity().getDataString());
	}

	@Test
	public void showsALoadedNativeAd() {
		FacebookNativeAdContainer container = newContainer();
		// A ready ad with percent 0 shows its own texts and media and hides the preset cover.
		container.initAD(new LoadedAd(mActivity), 0);
		measure(container);

		assertEquals("Loaded title", text(container, R.id.nativeAdTitle));
		assertEquals("Loaded body", text(container, R.id.nativeAdBody));
		assertEquals("Open", text(container, R.id.nativeAdCallToAction));
		assertEquals(View.VISIBLE, visibility(container, R.id.nativeAdMedia));
		assertEquals(View.GONE, visibility(container, R.id.presetCover));
		// Media height follows the 400 x 100 cover: 100 * 600 / 400 = 150, which is WIDTH / 4.
		assertEquals(WIDTH / 4, container.findViewById(R.id.nativeAdMedia).getLayoutParams().height);
	}

	@Test
	public void replaysPreloadedStatesAndWaitsForPendingOnes() {
		installFacebook();
		// With the Facebook package present, preloading starts; key 0's state is then set
		// directly, and a container for key 0 replays it as a loaded ad.
		ADPreloader.preloadAD(mActivity);
		ADPreloader.setFacebookNativeADState(0, false);

		FacebookNativeAdContainer loaded = newContainer();
		loaded.initAD(0, 0);
		assertEquals(View.VISIBLE, visibility(loaded, R.id.nativeAdMedia));
		assertEquals(View.GONE, visibility(loaded, R.id.presetCover));

		// key 8 is still loading: the container listens for it, and the stand-in reports an error
		FacebookNativeAdContainer pending = newContainer();
		pending.initAD(8, 0);
		ShadowLooper.idleMainLooper();
		assertPreset(pending);
		// After the error, the stored state for key 8 is 1, and a new container for key 8 goes
		// straight to the preset.
		assertEquals(1, ADPreloader.getFacebookNativeADState(8));

		FacebookNativeAdContainer failed = newContainer();
		failed.initAD(8, 0);
		assertPreset(failed);
	}

	@Test
	public void fallsBackToThePresetOnAnErrorAfterLoading() {
		NativeAd ad = new LoadedAd(mActivity);
		FacebookNativeAdContainer container = newContainer();
		container.initAD(ad, 0);
		// Loading the ad after it was handed to the container ends in an error on the looper; the
		// container is listening and switches from the loaded face to the preset.
		ad.loadAd();
		ShadowLooper.idleMainLooper();

		assertPreset(container);
	}

	@Test
	public void showsGivenContentWithoutACover() {
		// One-element array, so the anonymous listener can count into a final local.
		final int[] clicks = new int[1];
		FacebookNativeAdContainer container = newContainer();
		container.initADWithArgs("Title", "Body", "Action", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks[0]++;
			}
		});
		// Heights are read before measuring to show that, with no cover, both image heights stay
		// as inflated.
		int mediaHeight = container.findViewById(R.id.nativeAdMedia).getLayoutParams().height;
		int coverHeight = container.findViewById(R.id.presetCover).getLayoutParams().height;
		measure(container);

		assertEquals("Title", text(container, R.id.nativeAdTitle));
		assertEquals("Body", text(container, R.id.nativeAdBody));
		assertEquals(10, ((TextView) container.findViewById(R.id.nativeAdBody)).getMaxLines());
		ImageView icon = (ImageView) container.findViewById(R.id.nativeAdIcon);
		// Without a cover, the icon is the default drawable and the cover view stays gone.
		assertEquals(R.drawable.fb_ad_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, visibility(container, R.id.cover));
		assertEquals(mediaHeight, container.findViewById(R.id.nativeAdMedia).getLayoutParams().height);
		assertEquals(coverHeight, container.findViewById(R.id.presetCover).getLayoutParams().height);
		// The given listener serves both the call-to-action and the whole ad view, so the two
		// clicks count 2.
		container.findViewById(R.id.nativeAdCallToAction).performClick();
		container.findViewById(R.id.facebook_native_ad).performClick();
		assertEquals(2, clicks[0]);
	}

	@Test
	public void shrinksThePresetCoverByThePercent() {
		FacebookNativeAdContainer container = newContainer();
		// Percent 30 shrinks the preset cover by 30 per cent of its scaled height in integer math,
		// e.g. 300 becomes 300 - 90 = 210, and centre-crops the image.
		container.initAD(0, 30);
		measure(container);

		ImageView cover = (ImageView) container.findViewById(R.id.presetCover);
		Drawable drawable = cover.getDrawable();
		int height = drawable.getIntrinsicHeight() * WIDTH / drawable.getIntrinsicWidth();
		assertEquals(height - height * 30 / 100, cover.getLayoutParams().height);
		assertEquals(ImageView.ScaleType.CENTER_CROP, cover.getScaleType());
	}
}
