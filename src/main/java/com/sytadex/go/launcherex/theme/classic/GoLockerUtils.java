/*
 * Reports whether one fixed package is installed, through Statistics.isApplicationExsit.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;

import com.sytadex.go.weatherex.statistic.Statistics;

/**
 * GO锁屏相关
 */
public class GoLockerUtils {
	private static final String PACKAGE_GOLOCKER = "com.sytadex.go.locker";

	public static boolean isExistGoLocker(Context context) {
		return Statistics.isApplicationExsit(context, PACKAGE_GOLOCKER);
	}
}
