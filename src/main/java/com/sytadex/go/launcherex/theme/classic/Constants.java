/*
 * Holds the static strings and numbers shared across the theme: intent actions and extra keys that
 * senders and readers must spell identically, package names checked at runtime, store and download
 * addresses, ad module and notification IDs, and storage paths. The path fields are built once
 * during class initialisation from the external storage directory, and the later ones depend on
 * fields declared above them.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.os.Environment;

/**
 *
 * 常量的类
 *
 */
public class Constants {
	public static final String LAUNCHER_DIR = "/GOWeatherEX";		// 桌面的根目录
	/**
	 * Built from FileUtil.getSdDirectory() rather than SDCARD, and it ends with a slash so that
	 * file names can be appended directly.
	 */
	public static final String THEME_INFO_PATH = FileUtil.getSdDirectory() + "/GoTheme/"; // 主题详细信息存放路径
	/**
	 * Read once when the class is initialised, so the value does not follow a later change of
	 * storage location within the same process.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Reads SDCARD and LAUNCHER_DIR during static initialisation, so both must stay declared above
	 * it; Java rejects a forward reference by simple name in a static field initialiser.
	 */
	public static final String GOTHEMES_PATH = SDCARD + LAUNCHER_DIR
			+ "/gotheme/";// 公用主题路径
	/**
	 * Joins directly onto the trailing slash of GOTHEMES_PATH; with storage at /sdcard it becomes
	 * /sdcard/GOWeatherEX/gotheme/publicCurrentThemePkg.
	 */
	public static final String PATH_THEME_CURRENT_SD = GOTHEMES_PATH
			+ "publicCurrentThemePkg";
	public static final String GOLAUNCHER_DOWNLOAD_PAGE = "http://www.vendor.example/en/apps-launcher.html";
	public static final String GOLAUNCHER_DOWNLOAD_PAGE_555 = "http://redirect.vendor-cdn.example:9090/redirect?ul=http://files.vendor-cdn.example/gosoft/qudao/go_launcher_ex_555.apk&ci=0&ce=0&ch=555";
	public static final String GOLAUNCHER_DOWNLOAD_TRANSIT_PAGE = "http://appdl.vendor.example/dynamic/theme2golauncher/index.html";
	public static final String GOLAUNCHER_DOWNLOAD_TRANSIT_PAGE_CN = "http://files.vendor-cdn.example/dynamic/theme2golauncher/index-cn.html";

	public static final String ACTION_LAUNCHER_START = "com.evrotia.intent.action.LAUNCHER_START";
	public static final String ACTION_NEXT_LAUNCHER_MAIN = "com.gtp.nextlauncher.MAIN";
	public static final String ACTION_LAUNCHER_MAIN = "com.sytadex.go.launcherex.MAIN";
	public static final String PRIME_KEY = "com.sytadex.go.launcherex.key";
	public static final String PRIME_GETJAR_KEY = "com.sytadex.go.launcherex.key.getjar";
	/**
	 * CommonAdEntryActivity的启动方式 获得更多主题
	 */
	public static final int ENTRY_ADACTIVITY_MORETHEME = 1;
	/**
	 * CommonAdEntryActivity的启动方式 lucky
	 */
	public static final int ENTRY_ADACTIVITY_LUCKY = 2;
	/**
	 * CommonAdEntryActivity的启动方式 applyTheme
	 */
	public static final int ENTRY_ADACTIVITY_APPLYTHEME = 3;
	/**
	 * CommonAdEntryActivity的启动方式 openAPP
	 */
	public static final int ENTRY_ADACTIVITY_OPEN_APP = 4;
	/**
	 * CommonAdEntryActivity的启动方式 lastshowad
	 */
	public static final int ENTRY_ADACTIVITY_LASTSHOWAD = 5;
	/**
	 * CommonAdEntryActivity的启动方式 下载Launcher
	 */
	public static final int ENTRY_ADACTIVITY_DOWNLOAD_LAUNCHER = 6;
	/**
	 * CommonAdEntryActivity的启动方式 ViewPageActivity获得更多主题
	 */
	public static final int ENTRY_ADACTIVITY_VIEWPAGE_MORETHEME = 10;
	/**
	 * Action strings are matched exactly against intent actions, so changing a literal here stops
	 * matching any sender that still uses the old text.
	 */
	public static final String ACTION_START_MY_THEMES = "com.sytadex.go.launcherex.action.start_my_themes";
	/**
	 * Handled by ComponentControlReceiver, which acts only when the PKGNAME_STRING extra names its
	 * own package.
	 */
	public static final String ACTION_HIDE_THEME_ICON = "com.sytadex.go.launcherex.action.hide_theme_icon";
	public static final String ACTION_APPLY_THEME = "com.sytadex.go.launcherex.action.applyTheme";
	public static final String ACTION_INACTIVE_APPLY_THEME_FLAG = "com.sytadex.go.launcherex.action.inactive_apply_theme_flag";
	public static final String ACTION_MYTHEME = "com.sytadex.go.launcherex.MyThemes.mythemeaction";
	public static final String ACTION_MYTHEME_PRE = "com.sytadex.go.launcherex.MyThemes.mythemeaction_pre";
	/**
	 * ComponentControlReceiver handles this only when GO_WEATHER_EX_PACKAGE_NAME is installed and
	 * PKGNAME_STRING names its own package.
	 */
	public static final String ACTION_MYTHEME_SCREEN_EDIT = "com.sytadex.go.launcherex.MyThemes.mythemeaction_screenedit";
	public static final String ACTION_CHECK_GOLAUNCHEREX_EXIST = "com.sytadex.go.launhcerex.action.check_golauncherex_exist";
	
	
	/**
	 * Extra keys read by ComponentControlReceiver: the target theme package, and a launcher
	 * package that is compared with PACKAGE_LAUNCHER.
	 */
	public static final String PKGNAME_STRING = "pkgname";
	public static final String LAUNCHER_PKGNAME_STRING = "launcher_pkgname";
	public static final String EXTRA_INTENT_DETAIL_SRC = "detailSrc";
	public static final String THEME_WEBVIEW_APPLY = "http://themead.vendor.example/themead/apply.html";
	/**
	 * 主题推荐的正式ModuleId
	 */
	public static final int THEME_RECOMMANDED_MODULE_ID = 314;
	/**
	 * 支付共享参数名
	 */
	public static final String THEME_PAID_INFO_SHARED_PREFERENCE = "goweatherex_theme_paid_info_shared_preferences";
	/**
	 * 广告跳转Activity所需的Intent参数之广告位ID
	 */
	public static final String ADINTENT_ID = "adintent_id";
	/**
	 * 横插广告的AppulinkModule
	 */
	public static final int FULLSCREEN_AD_MODULE_ID = 1088;
	/**
	 * lucky广告的AppulinkModule
	 */
	public static final int LUCKY_AD_MOUDLE_ID = 1090;
	/**
	 * 换主题的请求码
	 */
	public static final int CHANGE_THEME = 1;
	/**Rate-it(Google play store)的URL*/
	public static final String RATE_IT = "https://play.google.com/store/apps/details?id=com.sytadex.go.launcherex.theme.zt.darklord.tony";
	public static final String ZT_ART = "https://play.google.com/store/search?q=go%20weather%20widget%20theme&c=apps";
	/**
	 * Compared with the launcher-package extra, and passed to getPackageInfo for the version check
	 * in ComponentControlReceiver.
	 */
	public static final String PACKAGE_LAUNCHER = "com.sytadex.go.launcherex";
	public static final String PACKAGE_LAUNCHER_ZH = "com.sytadex.go.launcherex.zh";
	public static final int PAYMENT_AMOUNT = 90;	// 支付的金额
	/**
	 * 推荐状态栏的NotificationId
	 */
	public static final int RATEIT_NOTIFICATION_ID = 65552;

	// GO天气的框架GP推荐渠道
	private static final String GP_REFERRER_NAME = "com.sytadex.go.launcherex_theme"; 
	/**
	 * The value is URL-encoded (%3D is '=', %26 is '&') and begins with '&', so it is appended to
	 * a store URL that already has a query. Decoded, it reads
	 * utm_source=com.sytadex.go.launcherex_theme&utm_medium=Hyperlink&utm_campaign=com.sytadex.go.launcherex_theme.
	 */
	public static final String GP_REFERRER = "&referrer=utm_source%3D" + GP_REFERRER_NAME + "%26utm_medium%3DHyperlink%26utm_campaign%3D" + GP_REFERRER_NAME;
	
	/**
	 * Checked through GoLauncherUtils.isGoWeatherExistByPackageName before the screen-edit
	 * broadcast is acted on.
	 */
	public static final String GO_WEATHER_EX_PACKAGE_NAME = "com.sytadex.go.launcherex.gowidget.weatherwidget";	// Go天气EX的包名
	
	/**
	 * Passed to AppUtil.isAppExist by FacebookNativeAdContainer; when this package is absent, the
	 * preset ad content is shown instead of a live ad.
	 */
	public final static String FACEBOOK = "com.facebook.katana"; 		//facebook的包名
	/**
	 * Begins with '&' and ends with an encoded '=' followed by no value, so whatever text is
	 * appended becomes the utm_campaign value.
	 */
	public static final String GOOGLEPLAY_GOLAUNCHER_GA = "&referrer=utm_source%3DGO_Theme%26utm_medium%3Dhyperlink%26utm_campaign%3D";
	/***********************************************	GOLAUNCHER EX 渠道	*****************************************/
	public static final String GOOGLEPLAY_DOWNLOAD_BROWSER_APP_DETAIL = "https://play.google.com/store/apps/details?id="; 
	/**
	 * Uses the market: scheme, which Android hands to an installed store app rather than opening
	 * it as a web page.
	 */
	public static final String GOOGLEPLAY_DOWNLOAD_GOLAUNCHEREX_LINK = "market://details?id=com.sytadex.go.launcherex"; 
	public static final String EXTRA_SRC_APP_PACKAGE_NAME = "extra_src_app_package_name";

	public static final int GOLAUNCHER_5_07_VERSION = 341;
	
	/** THEME */
	public static final String ACTION_TYPE_STRING = "type";
	/**
	 * Extra key for a download address; DOWNLOAD_FILENAME_KEY below is the matching key for the
	 * file name.
	 */
	public static final String DOWNLOAD_URL_KEY = "downloadUrl";

	// 下载文件名
	public static final String DOWNLOAD_FILENAME_KEY = "downloadFileName";

	public static final String THME_WEATHER_GOOGLEID_STATISTIC = "theme_weather_googleid_statistic";

}
