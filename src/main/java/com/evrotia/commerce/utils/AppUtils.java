/*
 * Returns an app's version code by handing the package name to Statistics.getAppVersionCode.
 */
package com.evrotia.commerce.utils;

import android.content.Context;

import com.sytadex.go.weatherex.statistic.Statistics;

public class AppUtils {

	/** 应用的版本号, 未安装时为0 */
	public static int getAppVersionCode(Context context, String packageName) {
		return Statistics.getAppVersionCode(context, packageName);
	}
}
