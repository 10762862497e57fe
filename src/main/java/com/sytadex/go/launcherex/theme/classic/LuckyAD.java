/*
 * Floats the gift view up by its own height while fading it out over 600 ms, then shows an ad.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.view.View;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

/**
 * Lucky礼物：礼物像气球一样飘起，然后显示一个广告
 */
public class LuckyAD {
	private static final long BALLOON_DURATION = 600;

	private final Activity mActivity;

	public LuckyAD(Activity activity) {
		mActivity = activity;
	}

	public void startBalloonAnimation() {
		final View gift = mActivity.findViewById(R.id.ad_viewpage_lucky_gift);
		// getHeight() is 0 before layout, in which case the view only fades.
		gift.animate().translationY(-gift.getHeight()).alpha(0f).setDuration(BALLOON_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						// Restores position and opacity so the gift is in place for the next
						// animation.
						gift.setTranslationY(0f);
						gift.setAlpha(1f);
						// Null positions select ad position 0, and the empty callback means
						// nothing follows the ad.
						new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {
							@Override
							public void showAdFinished() {
							}
						}, null);
					}
				});
	}
}
