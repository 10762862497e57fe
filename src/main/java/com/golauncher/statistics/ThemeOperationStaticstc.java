/*
 * Reports theme screen events. Each public method passes a fixed operation code and its own fields
 * to upload, which writes device identifier, UID, country and network state first. The given items
 * follow in order: operation code, mapId, entrance, package name and remark. A reveal time is
 * added only for the exit event. Each record is sent on a new thread.
 */
package com.golauncher.statistics;

import android.content.Context;

import com.sytadex.go.launcherex.theme.classic.StatisticUtils;
import com.sytadex.go.weatherex.statistic.Statistics;

/**
 * 主题操作统计：每个操作上传一条统计(操作码、mapid、入口、包名、备注...)
 */
public class ThemeOperationStaticstc {
	private static final String OPERATE_REVEAL_EXIT = "theme_reveal_exit";
	private static final String OPERATE_BUTTON_APPLY = "theme_button_apply";
	private static final String OPERATE_BUTTON_MORE = "theme_button_more";
	private static final String OPERATE_ADVERT_CLICK = "theme_advert_click";
	private static final String OPERATE_BUTTON_DOWNLOAD = "theme_button_download";

	/**
	 * 主题退出统计(revealTime为展示的秒数)
	 */
	public static void uploadThemeRevealExitStatistic(Context context, String mapId, String entrance,
			String pkgName, String remark, String revealTime) {
		upload(context, OPERATE_REVEAL_EXIT, mapId, entrance, pkgName, remark, revealTime);
	}

	public static void uploadThemeButtonApplyStatistic(Context context, String mapId, String entrance,
			String pkgName, String remark) {
		upload(context, OPERATE_BUTTON_APPLY, mapId, entrance, pkgName, remark);
	}

	public static void uploadThemeButtonMoreStatistic(Context context, String mapId, String entrance,
			String pkgName, String remark) {
		upload(context, OPERATE_BUTTON_MORE, mapId, entrance, pkgName, remark);
	}

	public static void uploadThemeAdvertClickStatistic(Context context, String mapId, String entrance,
			String pkgName, String remark) {
		upload(context, OPERATE_ADVERT_CLICK, mapId, entrance, pkgName, remark);
	}

	/**
	 * 下载按钮统计(pkgName为要下载的应用)
	 */
	public static void uploadThemeButtonDownloadStatistic(Context context, String mapId, String pkgName,
			String remark) {
		// The empty entrance keeps package name and remark in the same field positions as the
		// other events.
		upload(context, OPERATE_BUTTON_DOWNLOAD, mapId, "", pkgName, remark);
	}

	/**
	 * 设备、渠道、国家、网络，再加上各项，在子线程里上传
	 */
	private static void upload(Context context, String... items) {
		// Only the application context is captured by the sending thread.
		final Context appContext = context.getApplicationContext();
		final StringBuffer sb = new StringBuffer();
		Statistics.addBaseStatisticsItem(sb, StatisticUtils.getImei(appContext));
		Statistics.addBaseStatisticsItem(sb, Statistics.getUID(appContext));
		Statistics.addBaseStatisticsItem(sb, StatisticUtils.getCountry(appContext));
		Statistics.addBaseStatisticsItem(sb, Statistics.buildNetworkState(appContext));
		// Each varargs item becomes one field, in the order passed.
		for (String item : items) {
			Statistics.addBaseStatisticsItem(sb, item);
		}
		// One new thread per event; the caller never waits for the send.
		new Thread() {
			@Override
			public void run() {
				StatisticUtils.sendStatistic(appContext, sb.toString(), null);
			}
		}.start();
	}
}
