/*
 * Starts an update check through FtpUpdateManager for the current Activity.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;

import com.evrotia.commerce.ftpupdate.FtpUpdateManager;
import com.sytadex.go.weatherex.statistic.Statistics;

/**
 * 预览页打开后向服务器发起的请求：检查本主题的更新
 */
public class ThemeRequestControl {
	public static void request(final Activity activity) {
		// Integer.parseInt throws NumberFormatException when the UID is not a decimal int.
		final FtpUpdateManager ftpUpdateManager = FtpUpdateManager.getInstance(activity,
				Integer.parseInt(Statistics.getUID(activity)), null);
		// The listener is registered before getLocalVersionBean runs, so it is already in place if
		// that call reports init success.
		ftpUpdateManager.setInitSuccessListener(new FtpUpdateManager.InitSuccessListener() {
			public void onInitSuccess() {
				ftpUpdateManager.displayByDownLoadSuccess(activity, null);
			}
		});
		ftpUpdateManager.getLocalVersionBean(activity);
	}
}
