/*
 * Shows one native ad in a dialog over the given Activity and reports the end through
 * IShowAdFinished. The callback runs at once when the Activity is missing or finishing, when ads
 * are switched off, or when the container loaded nothing for the first position. Otherwise it runs
 * when the dialog is dismissed. The close button and the optional timeout both end in dialog
 * dismissal, so the dismiss listener is the one place that reports a shown ad.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evrotia.business.ThemeApplication;
import com.evrotia.commerce.ad.avoid.ref.AvoidManager;
import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

/**
 * 显示一个广告(预加载的Facebook原生广告，加载不到时是预置广告)，关闭后回调
 */
public class AdCoreController {

	public interface IShowAdFinished {
		/** 广告关闭了，或者没有广告可显示 */
		void showAdFinished();
	}

	private final Activity mActivity;

	public AdCoreController(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Delegates with timeoutMs 0, so the ad stays until the user closes it.
	 */
	public void showAd(IShowAdFinished finished, Integer[] positions) {
		showAd(finished, positions, 0);
	}

	/**
	 * @param positions 广告位，第一个用作ADPreloader的key；null时为默认广告位0
	 * @param timeoutMs 大于0时，到时间广告自动关闭
	 */
	public void showAd(final IShowAdFinished finished, Integer[] positions, int timeoutMs) {
		// 广告被屏蔽或者Activity已经没有了：没有广告可显示
		if (mActivity == null || mActivity.isFinishing() || AvoidManager.getInstance(mActivity).isNoad()) {
			finished.showAdFinished();
			return;
		}
		// Null or empty positions fall back to key 0. For {3, 5} the key is 3, and the 5 is not
		// used here.
		int key = positions != null && positions.length > 0 ? positions[0] : 0;
		// 用Activity的inflater，FacebookNativeAdContainer要求它的Context是Activity
		FacebookNativeAdContainer container = (FacebookNativeAdContainer) mActivity.getLayoutInflater().inflate(
				R.layout.facebook_native_ad_container, null);
		container.initAD(key, 0);
		// 这个广告位还没有可显示的广告
		if (container.findViewById(R.id.facebook_native_ad).getVisibility() != View.VISIBLE) {
			finished.showAdFinished();
			return;
		}
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(container);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			// Per-dialog guard, so a repeated dismiss of the same dialog does not report finish
			// twice.
			boolean mCalled;

			@Override
			public void onDismiss(DialogInterface d) {
				if (!mCalled) {
					mCalled = true;
					finished.showAdFinished();
				}
			}
		});
		container.findViewById(R.id.facebook_ad_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// The window layout is set after show() so the dialog spans the full width and wraps its
		// content height.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A timeoutMs of zero or less means no auto-close. Otherwise the runnable dismisses only
		// while the dialog is still showing, so a dialog the user already closed is left alone and
		// the callback does not repeat.
		if (timeoutMs > 0) {
			ThemeApplication.postRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}, timeoutMs);
		}
	}
}
