/*
 * Dispatches on the broadcast action in onReceive: a theme-icon hide request, a package being
 * added, replaced or removed, and a screen-edit request. Most branches read or write persisted
 * flags through GoLauncherUtils and ThemeUtils, and some start UpdataActivity or
 * NotificationActivity with FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs.
 * isGoLauncher and needShowThemeIcon read the package data of the package broadcasts. Unless the
 * screen-edit branch returns early, onReceive ends by killing its own process; a cleared
 * mIsAutoExit or a set upgrade-dialog flag prevents that, so work that must outlive onReceive has
 * to set one of them first.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.Date;

/**
 * 管理组件的开启与关闭
 *
 */
public class ComponentControlReceiver extends BroadcastReceiver {
	/**
	 * Starts true and is cleared only in the package-added branch, just before the statistics
	 * upload starts, so the kill at the end of onReceive does not end the process while the
	 * background send is running.
	 */
	private boolean mIsAutoExit = true;
	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		if (Constants.ACTION_HIDE_THEME_ICON.equals(action)) {		// 隐藏主题里面的图标
			String pkgName = intent.getStringExtra(Constants.PKGNAME_STRING);
			String launcherPkgName = intent.getStringExtra(Constants.LAUNCHER_PKGNAME_STRING);
			try {
    			if (context.getPackageName().equals(pkgName)) {
    				boolean isCurrentLauncherNeedUpdata = false;
    				// A missing launcher extra makes this equals call throw NullPointerException;
    				// the surrounding catch prints it, and setEverUsed below still runs because it
    				// sits outside the try.
    				if (launcherPkgName.equals(Constants.PACKAGE_LAUNCHER)) {
    					isCurrentLauncherNeedUpdata = GoLauncherUtils.isGoLauncherNeedUpdata(context, 320, true);
    				}
    				if (isCurrentLauncherNeedUpdata) {
    					GoLauncherUtils.setShowUpgradeDialog(context, true);
    					int count = GoLauncherUtils.getShowUpgradeDialogCount(context);
    					// The persisted count lets UpdataActivity open only on the first
    					// qualifying broadcast: it is raised to 1 and stored before the start, so
    					// later broadcasts skip the launch.
    					if (0 == count) {
    	        			count++;
    	        			GoLauncherUtils.setShowUpgradeDialogCount(context, count);
    	        			Intent it = new Intent(context, UpdataActivity.class);
    	        			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        			it.putExtra("packageName", launcherPkgName);
    	        			it.putExtra("upgrade", true);
    	        			context.startActivity(it);
    					}
    				}
    			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (context.getPackageName().equals(pkgName)) {
				ThemeUtils.setEverUsed(context);
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// True only when GoLauncherUtils.getAllGoLauncher finds none left; the removed package
			// name itself is never compared.
			if (needShowThemeIcon(context, intent)) {
				GoLauncherUtils.setGoLauncherUninstalled(context, true);
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			if (isGoLauncher(context, intent)) {
				if (ThemeUtils.isEverUsed(context)) {
				}
				GoLauncherUtils.setGoLauncherUninstalled(context, false);
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			if (isGoLauncher(context, intent)) {
				if (ThemeUtils.getIsStatisticsDriveInstallUnsend(context)) {
					
					long oTime = ThemeUtils.getStatisticsClickDownloadTime(context);
					if (oTime > 0) {
						// Both sides are in seconds, and the difference must be under 1200. For
						// example, a stored time of 1000 and a current 2100 gives 1100, so the
						// upload is sent; at 2300 it gives 1300 and nothing is sent.
						if ((((new Date().getTime()) / 1000) - oTime) < 20 * 60) {
							final StatisticBean sendDataObject = new StatisticBean();
							sendDataObject.setmImei(StatisticUtils.getImei(context));
							sendDataObject.setmCouontry(StatisticUtils.getCountry(context));
							sendDataObject.setmPackageName(StatisticUtils.getPackName(context));
							sendDataObject.setmInstall("1");
							sendDataObject.setmActivate("-1");
							
							sendDataObject.setmDriveInstall("1");
							final Context sendContext = context;
							mIsAutoExit = false;
							new AsyncTask<Integer, Integer, String>() {
								@Override
								protected String doInBackground(Integer... params) {
									StatisticUtils.sendData(sendContext, "is_statistics_drive_install_unsend", sendDataObject);
									return null;
								}
								@Override
								protected void onPostExecute(String result) {
									
								}
							}.execute(0);
						}
					}
				}
				GoLauncherUtils.setGoLauncherUninstalled(context, false);
			}
		} else if (Constants.ACTION_MYTHEME_SCREEN_EDIT.equals(action)) {
			// 需要判断是否安装了go天气
			boolean isInstalled = GoLauncherUtils.isGoWeatherExistByPackageName(context, Constants.GO_WEATHER_EX_PACKAGE_NAME);
			if (isInstalled) {
				String pkgName = intent.getStringExtra(Constants.PKGNAME_STRING);
				if (context.getPackageName().equals(pkgName)) {
    				try {
    					PackageManager pm = context.getPackageManager();
    					PackageInfo pi = pm.getPackageInfo(Constants.PACKAGE_LAUNCHER, 0);
    					// Below 299, the return skips both the component disable below and the
    					// process kill at the end of onReceive. If the launcher package is not
    					// installed, getPackageInfo throws, the catch prints it, and the component
    					// is disabled instead.
    					if (pi.versionCode < 299) {
    						GoLauncherUtils.setShowUpgradeDialog(context, true);
    						ComponentUtils.enableComponent(context, context.getPackageName(), ViewPageActivity.class.getName());
    						
    						Intent it = new Intent(context, NotificationActivity.class);
    						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    						it.putExtra("show_upgrade_dialog_by_apply_theme", true);
    						context.startActivity(it);
    						return;
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				ComponentUtils.disableComponent(context, context.getPackageName(), ViewPageActivity.class.getName());	// 隐藏所有的进入自己主题管理器的组件
				}
			}
		} 
		if (mIsAutoExit) {
			// 避免杀掉进程后，升级提示不成功
			if (!GoLauncherUtils.isShowUpgradeDialog(context)) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
	
	private boolean isGoLauncher(Context context, Intent intent) {
		boolean result = false;
		// intent的data是"package:<包名>"
		String dataString = intent.getDataString();
		if (null != dataString && dataString.length() > "package:".length()) {
			// Takes everything after the first eight characters without checking that they spell
			// the prefix, so "package:com.a.b" yields "com.a.b".
			String pkgName = dataString.substring("package:".length());
			result = GoLauncherUtils.isGoLauncher(context, pkgName);
		}
		return result;
	}
	
	private boolean needShowThemeIcon(Context context, Intent intent) {
		boolean result = false;
		// intent的data是"package:<包名>"
		String dataString = intent.getDataString();
		if (null != dataString && dataString.length() > "package:".length()) {
			if (GoLauncherUtils.getAllGoLauncher(context).size() == 0) {
				result = true;
			}
		}
		return result;
	}
}
