/*
 * Opens a URL through a VIEW intent, either limited to the market app's package or left to any
 * handler, and reports whether an activity was found; it also wraps a network check.
 */
package com.evrotia.business.advert.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrotia.commerce.utils.NetworkUtils;

/**
 * 跳转与网络的工具
 */
public class ToolUtil {

	/**
	 * 用电子市场打开url，没有电子市场时返回false
	 */
	public static boolean gotoMarket(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage("com.android.vending");
		return startActivity(context, intent);
	}

	/**
	 * 用浏览器打开url，没有浏览器时返回false
	 */
	public static boolean gotoBrowser(Context context, String url) {
		return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static boolean startActivity(Context context, Intent intent) {
		// NEW_TASK is needed when the context is not an activity; setFlags also replaces any flags
		// already on the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * 是否有网络连接
	 */
	public static boolean contectionTest(Context context) {
		return NetworkUtils.isNetworkOK(context);
	}
}
