/*
 * Actions shared by the preview and start pages: the first-open check, a store search for more
 * themes with a browser fallback, the download button text, and whether the main package is
 * installed.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.content.Context;

import com.evrotia.business.advert.util.ToolUtil;
import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

/**
 * 预览页与启动页共用的主题操作
 */
public class ThemeOperations {
	/**
	 * Store search URI that lists widget themes.
	 */
	private static final String MORE_THEME_MARKET = "market://search?q=go%20weather%20widget%20theme&c=apps";

	public static boolean getIsFirstOpen(Context context) {
		return ThemeUtils.getIsFirstOpen(context);
	}

	/**
	 * 在商店里搜更多GO天气主题，没有商店时用浏览器
	 */
	public static void gotoMoreTheme(Activity activity) {
		// ToolUtil.gotoMarket returning false means the store could not be opened, so
		// Constants.ZT_ART is opened in a browser.
		if (!ToolUtil.gotoMarket(activity, MORE_THEME_MARKET)) {
			ToolUtil.gotoBrowser(activity, Constants.ZT_ART);
		}
	}

	public static String getDownloadButtonText(Activity activity) {
		return activity.getString(R.string.theme_download_go_weather);
	}

	/**
	 * 主程序(GO天气EX)是否已安装
	 */
	public static boolean existMainPackage(Activity activity) {
		// Checks the package named by Constants.GO_WEATHER_EX_PACKAGE_NAME.
		return GoLauncherUtils.isGoWeatherExistByPackageName(activity, Constants.GO_WEATHER_EX_PACKAGE_NAME);
	}
}
