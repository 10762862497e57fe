/*
 * Helpers around a fixed list of three launcher packages. They cover membership, listing installed
 * ones with label and launch class, starting one as the home screen, and checking for a running
 * process. Version and presence checks go through Statistics. Upgrade-dialog flags and counts are
 * stored in the ThemeUtils preferences.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sytadex.go.weatherex.statistic.Statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GO桌面系列相关
 */
public class GoLauncherUtils {
	/**
	 * GO桌面系列的包名
	 */
	private static final List<String> LAUNCHER_PACKAGES = Arrays.asList(Constants.PACKAGE_LAUNCHER,
			Constants.PACKAGE_LAUNCHER_ZH, "com.gtp.nextlauncher");

	/**
	 * Exact string match against the three listed packages; the context is not consulted.
	 */
	public static boolean isGoLauncher(Context context, String pkgName) {
		return LAUNCHER_PACKAGES.contains(pkgName);
	}

	/**
	 * 已安装的GO桌面
	 */
	public static ArrayList<Result> getAllGoLauncher(Context context) {
		// Results follow the order of LAUNCHER_PACKAGES and include only the installed ones.
		ArrayList<Result> results = new ArrayList<Result>();
		PackageManager pm = context.getPackageManager();
		for (String pkgName : LAUNCHER_PACKAGES) {
			try {
				// Throws NameNotFoundException for a package that is not installed, which skips
				// it.
				ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
				Result result = new Result();
				result.labelName = pm.getApplicationLabel(info).toString();
				result.packageName = pkgName;
				Intent launch = pm.getLaunchIntentForPackage(pkgName);
				// A package without a launchable activity still appears, with componentName left
				// null.
				if (launch != null && launch.getComponent() != null) {
					result.componentName = launch.getComponent().getClassName();
				}
				results.add(result);
			} catch (PackageManager.NameNotFoundException e) {
				// 没有安装
			}
		}
		return results;
	}

	/**
	 * 启动桌面，componentName为null时启动该包的桌面(HOME)界面
	 */
	public static void startGoLauncher(Context context, String pkgName, String componentName) {
		// MAIN plus HOME targets the launcher's home activity, either the named class or whatever
		// the package resolves to.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		if (componentName != null) {
			intent.setClassName(pkgName, componentName);
		} else {
			intent.setPackage(pkgName);
		}
		// NEW_TASK is needed so that a non-Activity context can start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isGoLauncherRunning(Context context, String pkgName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses may return null, which is treated as not running.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Compares process names exactly, so only the process named after the package
				// counts, not one like "pkg:other".
				if (pkgName.equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 已安装的GO桌面(isLauncherEx为true时国际版，否则中文版)的version code小于versionCode时需要升级
	 */
	public static boolean isGoLauncherNeedUpdata(Context context, int versionCode, boolean isLauncherEx) {
		// Chooses the package by flag before asking Statistics whether the installed version is
		// below versionCode.
		String pkgName = isLauncherEx ? Constants.PACKAGE_LAUNCHER : Constants.PACKAGE_LAUNCHER_ZH;
		return Statistics.isApplicationRenewable(context, pkgName, versionCode);
	}

	public static boolean isGoWeatherExistByPackageName(Context context, String pkgName) {
		return Statistics.isApplicationExsit(context, pkgName);
	}

	public static boolean isCnUser(Context context) {
		return Statistics.isInternalUser(context);
	}

	public static void setShowUpgradeDialog(Context context, boolean show) {
		// commit() writes synchronously. The flag defaults to false and the count to 0 until set.
		ThemeUtils.getPreferences(context).edit().putBoolean("show_upgrade_dialog", show).commit();
	}

	public static boolean isShowUpgradeDialog(Context context) {
		return ThemeUtils.getPreferences(context).getBoolean("show_upgrade_dialog", false);
	}

	public static void setShowUpgradeDialogCount(Context context, int count) {
		ThemeUtils.getPreferences(context).edit().putInt("show_upgrade_dialog_count", count).commit();
	}

	public static int getShowUpgradeDialogCount(Context context) {
		return ThemeUtils.getPreferences(context).getInt("show_upgrade_dialog_count", 0);
	}

	public static void setGoLauncherUninstalled(Context context, boolean uninstalled) {
		ThemeUtils.getPreferences(context).edit().putBoolean("golauncher_uninstalled", uninstalled).commit();
	}
}
