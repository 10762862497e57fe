/*
 * Lazily created singleton that overlays a LockerLoadingView on the Activity's decor view and acts
 * as that view's callback. showLoading attaches it, exitLoading starts its done animation, and
 * destoryLoadingView detaches it. The static destory drops both the view and the held Activity so
 * the next getInstance can bind a new one.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 预览页的加载界面：把LockerLoadingView盖在Activity的内容之上，退出动画结束后移除
 */
public class PreviewLoadingManager implements LockerLoadingCallBack {
	private static PreviewLoadingManager sInstance;

	private Activity mActivity;
	private LockerLoadingView mLoadingView;

	private PreviewLoadingManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * While an instance exists, later calls return it and ignore their argument, even for a
	 * different Activity.
	 */
	public static PreviewLoadingManager getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new PreviewLoadingManager(activity);
		}
		return sInstance;
	}

	/**
	 * 加在DecorView上，之后的setContentView不会把它移除
	 */
	public void showLoading() {
		mLoadingView = new LockerLoadingView(mActivity);
		mLoadingView.setLockerLoadingCallback(this);
		// Clickable and focusable so the overlay takes touches and key focus away from the content
		// beneath it.
		mLoadingView.setClickable(true);
		mLoadingView.setFocusable(true);
		mLoadingView.setFocusableInTouchMode(true);
		ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
		decor.addView(mLoadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mLoadingView.requestFocus();
	}

	public void setLoadingText(String text) {
		if (mLoadingView != null) {
			mLoadingView.setLoadingText(text);
		}
	}

	/**
	 * 播放完成动画，结束时回调destoryLoadingView
	 */
	public void exitLoading() {
		if (mLoadingView != null) {
			mLoadingView.callLoadingDone();
		}
	}

	/**
	 * Nothing to do when the entry animation ends.
	 */
	@Override
	public void ready() {
	}

	@Override
	public void destoryLoadingView() {
		// Removes the overlay only if it is still attached; safe to call when nothing is showing.
		if (mLoadingView != null && mLoadingView.getParent() != null) {
			((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
		}
		mLoadingView = null;
	}

	public static void destory() {
		if (sInstance != null) {
			sInstance.destoryLoadingView();
			// Drops the Activity reference so the cleared singleton does not keep it alive.
			sInstance.mActivity = null;
			sInstance = null;
		}
	}
}
