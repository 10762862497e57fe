/*
 * Helpers for the theme's promotion code: an installed-app check, opening download links in the
 * market app with a browser fallback, posting a clickable notification, and handing theme
 * application to ThemeUtils. The market-then-browser order comes from ToolUtil, which reports
 * false only when no activity can take the intent.
 */
package com.evrotia.business.advert.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sytadex.go.launcherex.theme.classic.Constants;
import com.sytadex.go.launcherex.theme.classic.ThemeUtils;
import com.sytadex.go.weatherex.common.ResIdUtil;
import com.sytadex.go.weatherex.common.XMLParser;
import com.sytadex.go.weatherex.statistic.Statistics;
import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

/**
 * 应用相关的工具
 */
public class AppUtil {

	public static boolean isAppExist(Context context, String pkgName) {
		return Statistics.isApplicationExsit(context, pkgName);
	}

	/**
	 * 先用电子市场打开链接，打不开再用浏览器
	 */
	public static void gotoDownload(String link, Context context) {
		// gotoMarket fails only when the market app is missing, so the browser is tried only in
		// that case.
		if (!ToolUtil.gotoMarket(context, link)) {
			ToolUtil.gotoBrowser(context, link);
		}
	}

	/**
	 * 在通知栏显示一条通知，点击后打开intent
	 */
	public static void sendNotification(Context context, Intent intent, String title, String content) {
		// With request code 0 and FLAG_UPDATE_CURRENT, calls with an equivalent intent share one
		// PendingIntent and replace its extras with this intent's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
				.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent)
				.setAutoCancel(true).build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id means a new notification replaces the previous one instead of adding
		// another.
		nm.notify(Constants.RATEIT_NOTIFICATION_ID, notification);
	}

	/**
	 * 打开GO天气EX的电子市场页面(res/xml/app_config.xml)，没有电子市场时用浏览器打开
	 */
	public static void downloadGOWeatherEX(Context context) {
		int xmlId = ResIdUtil.getXmlId(context, "app_config");
		// Both addresses come from the goweatherex-app entry of app_config, whose resource id is
		// looked up by name at runtime.
		if (!ToolUtil.gotoMarket(context, XMLParser.parseAppConfig(context, xmlId, "goweatherex-app", "play_url"))) {
			ToolUtil.gotoBrowser(context, XMLParser.parseAppConfig(context, xmlId, "goweatherex-app", "http_url"));
		}
	}

	/**
	 * 通知GO天气EX应用本主题
	 */
	public static void applyTheme(Context context) {
		ThemeUtils.sendApplyTheme(context);
	}
}
