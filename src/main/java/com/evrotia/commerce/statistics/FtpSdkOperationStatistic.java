/*
 * Reports self-update events. Each public method passes one fixed operation code and the caller's
 * entrance to upload. upload builds a record of device identifier, UID, country, network state,
 * operation code, entrance, package name and installed version code, in that order, and sends it
 * on a new thread. The field order comes only from the order of the addBaseStatisticsItem calls,
 * so reordering them changes the record format.
 */
package com.evrotia.commerce.statistics;

import android.content.Context;

import com.evrotia.commerce.utils.AppUtils;
import com.sytadex.go.launcherex.theme.classic.StatisticUtils;
import com.sytadex.go.weatherex.statistic.Statistics;

/**
 * 自更新(ftp升级)的操作统计：每个操作上传一条统计(操作码、入口、包名、版本号)
 */
public class FtpSdkOperationStatistic {
	/**
	 * These codes fill the fifth field of each record.
	 */
	private static final String OPERATE_INSTALL = "ftp_install";
	private static final String OPERATE_REQUEST_CONFIG = "ftp_request_config";
	private static final String OPERATE_NOTIFY_CANCEL = "ftp_notify_cancel";
	private static final String OPERATE_NOTIFY_CLICK = "ftp_notify_click";
	private static final String OPERATE_DIALOG_SHOW = "ftp_dialog_show";
	private static final String OPERATE_NOTIFY_SHOW = "ftp_notify_show";
	private static final String OPERATE_DOWNLOAD_APK = "ftp_download_apk";

	public static void uploadFtpInstall(Context context, String entrance) {
		upload(context, OPERATE_INSTALL, entrance);
	}

	public static void uploadRequesConfig(Context context, String entrance) {
		upload(context, OPERATE_REQUEST_CONFIG, entrance);
	}

	public static void uploadNotifyCannel(Context context, String entrance) {
		upload(context, OPERATE_NOTIFY_CANCEL, entrance);
	}

	public static void uploadNotifyClick(Context context, String entrance) {
		upload(context, OPERATE_NOTIFY_CLICK, entrance);
	}

	public static void uploadDialogShow(Context context, String entrance) {
		upload(context, OPERATE_DIALOG_SHOW, entrance);
	}

	public static void uploadNotifyShow(Context context, String entrance) {
		upload(context, OPERATE_NOTIFY_SHOW, entrance);
	}

	public static void uploadDownloadApk(Context context, String entrance) {
		upload(context, OPERATE_DOWNLOAD_APK, entrance);
	}

	/**
	 * 设备、渠道、国家、网络，再加上操作码、入口、包名、版本号，在子线程里上传
	 */
	private static void upload(Context context, String operate, String entrance) {
		// Only the application context is captured, so the sending thread does not keep the
		// caller's context alive.
		final Context appContext = context.getApplicationContext();
		// All fields are gathered on the calling thread; only the send runs in the background.
		final StringBuffer sb = new StringBuffer();
		Statistics.addBaseStatisticsItem(sb, StatisticUtils.getImei(appContext));
		Statistics.addBaseStatisticsItem(sb, Statistics.getUID(appContext));
		Statistics.addBaseStatisticsItem(sb, StatisticUtils.getCountry(appContext));
		Statistics.addBaseStatisticsItem(sb, Statistics.buildNetworkState(appContext));
		Statistics.addBaseStatisticsItem(sb, operate);
		Statistics.addBaseStatisticsItem(sb, entrance);
		Statistics.addBaseStatisticsItem(sb, appContext.getPackageName());
		Statistics.addBaseStatisticsItem(sb, String.valueOf(AppUtils.getAppVersionCode(appContext,
				appContext.getPackageName())));
		// One new thread per event; an exception in sendStatistic ends that thread without
		// reaching the caller.
		new Thread() {
			@Override
			public void run() {
				StatisticUtils.sendStatistic(appContext, sb.toString(), null);
			}
		}.start();
	}
}
