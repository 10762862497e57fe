/*
 * Reads the app's integer resources by name through one process-wide instance built on the first
 * caller's application context.
 */
package com.jb.ga0.commerce.util.io;

import android.content.Context;

/**
 * 按名字读取宿主应用的资源
 */
public class ResourcesProvider {
	private static ResourcesProvider sInstance;
	private final Context mContext;

	private ResourcesProvider(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ResourcesProvider getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ResourcesProvider(context);
		}
		return sInstance;
	}

	public int getInteger(String name) {
		// getIdentifier runs on every call and returns 0 for an unknown name, which makes
		// getInteger throw Resources.NotFoundException.
		return mContext.getResources().getInteger(
				mContext.getResources().getIdentifier(name, "integer", mContext.getPackageName()));
	}
}
