/*
 * Application entry point that starts the AvoidManager when the process starts, and offers static
 * helpers that post work to the main thread from any thread.
 */
package com.evrotia.business;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.commerce.ad.avoid.ref.AvoidManager;

/**
 * 主题的Application
 */
public class ThemeApplication extends Application {

	/**
	 * 主题的mapid(统计上传用)，未知时为"-1"
	 */
	public static final String THEME_MAP_ID = "-1";

	/**
	 * 广告预加载是否已经结束(ADPreloader设置)
	 */
	public static volatile boolean mFinish = false;

	@Override
	public void onCreate() {
		super.onCreate();
		AvoidManager.getInstance(this);
	}

	public static void postRunOnUiThread(Runnable runnable) {
		// Creates a new main-looper Handler per call, so the runnable runs later even when the
		// caller is already on the main thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void postRunOnUiThread(Runnable runnable, long delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
	}
}
