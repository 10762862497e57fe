/*
 * Static accessors for flags, timestamps and download details in one private preference file. The
 * other helpers in this package reach it through getPreferences. It also sends the apply-theme
 * broadcast and checks whether a service is running.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 主题的标记、时间和下载信息(保存在共享参数里)
 */
public class ThemeUtils {
	private static final String PREFERENCES_NAME = "theme_utils";

	/**
	 * Package-private so StatisticUtils and GoLauncherUtils can read and write the same file.
	 */
	static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static void putString(Context context, String key, String value) {
		// Each write uses commit(), which saves synchronously before returning.
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static void putLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 激活统计是否还没发送成功(StatisticUtils.sendData成功后清除)
	 */
	public static boolean getIsStatisticsActivateUnsend(Context context) {
		// Defaults to true, so a fresh install counts as unsent until StatisticUtils.sendStatistic
		// stores false under this key.
		return getPreferences(context).getBoolean("is_statistics_activate_unsend", true);
	}

	/**
	 * 带动安装统计是否还没发送成功(StatisticUtils.sendData成功后清除)
	 */
	public static boolean getIsStatisticsDriveInstallUnsend(Context context) {
		return getPreferences(context).getBoolean("is_statistics_drive_install_unsend", true);
	}

	/**
	 * 是否第一次打开(ThemeOperations.getIsFirstOpen读取)
	 */
	public static boolean getIsFirstOpen(Context context) {
		// True until setIsFirstOpen(false) is stored.
		return getPreferences(context).getBoolean("is_first_open", true);
	}

	public static void setIsFirstOpen(Context context, boolean isFirstOpen) {
		putBoolean(context, "is_first_open", isFirstOpen);
	}

	public static void setCurrentEntrance(Context context, String entrance) {
		putString(context, "current_entrance", entrance);
	}

	public static void setCurrentAdvertMapId(Context context, String mapId) {
		putString(context, "current_advert_mapid", mapId);
	}

	public static void setCurrentAdvertDownloadPkg(Context context, String pkgName) {
		putString(context, "current_advert_download_pkg", pkgName);
	}

	public static void setCurrentAdvertDownloadTime(Context context, long time) {
		putLong(context, "current_advert_download_time", time);
	}

	public static void setCurrentAdvertDownloadInstallCallUrl(Context context, String url) {
		putString(context, "current_advert_download_install_call_url", url);
	}

	public static void setCurrentGoAppDownloadPkg(Context context, String pkgName) {
		putString(context, "current_goapp_download_pkg", pkgName);
	}

	public static void setCurrentGoAppDownloadTime(Context context, long time) {
		putLong(context, "current_goapp_download_time", time);
	}

	/**
	 * 点击下载的时间(秒)
	 */
	public static void setStatisticsClickDownloadTime(Context context, long timeSeconds) {
		// Stored in seconds, unlike the millisecond-style longs used by other setters here;
		// getStatisticsClickDownloadTime returns 0 if it was never set.
		putLong(context, "statistics_click_download_time", timeSeconds);
	}

	public static long getStatisticsClickDownloadTime(Context context) {
		return getPreferences(context).getLong("statistics_click_download_time", 0);
	}

	public static void setEverUsed(Context context) {
		putBoolean(context, "ever_used", true);
	}

	/**
	 * False until setEverUsed has been called once; nothing here resets it.
	 */
	public static boolean isEverUsed(Context context) {
		return getPreferences(context).getBoolean("ever_used", false);
	}

	/**
	 * 标记需要应用主题(下载完成后)
	 */
	public static void activeApplyThemeFlag(Context context) {
		putBoolean(context, "apply_theme_flag", true);
	}

	/**
	 * 发送应用本主题的广播
	 */
	public static void sendApplyTheme(Context context) {
		Intent intent = new Intent(Constants.ACTION_APPLY_THEME);
		// Carries this package's name so receivers know which theme to apply.
		intent.putExtra(Constants.PKGNAME_STRING, context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 名为className的服务是否在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			// Matches on class name only, so a class with the same name in another package also
			// counts.
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
