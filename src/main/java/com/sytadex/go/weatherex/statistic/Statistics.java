/*
 * Static helpers that collect app, device, locale and network facts as strings or ints for a
 * statistics record, with addBaseStatisticsItem joining each field into a StringBuffer followed by
 * the "||" separator. Each query goes straight to an Android service (PackageManager,
 * TelephonyManager, ConnectivityManager, WindowManager, Settings) or to the resource
 * configuration. A few values are kept between calls: sUID and sSvnVersion are read once from raw
 * resources into static fields, and the random device id is stored in a private SharedPreferences
 * file. Region lookups go to VersionTypeController, which caches its own answer. getGoogleAdId
 * blocks and must run off the main thread.
 */
package com.sytadex.go.weatherex.statistic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class Statistics {
	/**
	 * 数据上传格式相关 编码格式
	 */
	public static final String STATISTICS_DATA_CODE = "UTF-8";
	/**
	 * 数据上传格式相关 加密key
	 */
	public static final String STATISTICS_DATA_ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
	/**
	 * 数据上传格式相关 数据项分隔符
	 */
	public static final String STATISTICS_DATA_SEPARATE_STRING = "||";
	/**
	 * 数据上传格式相关 换行符
	 */
	public static final String STATISTICS_CHANGE_LINE_STRING = "\r\n";

	/** * 确定没有root */
	public static final int ROOT_NO = 0;
	/** * 确定是已经root的 */
	public static final int ROOT_YES = 1;
	/** * 不知道 */
	public static final int ROOT_UNKNOW = 2;

	/** * 30分钟 */
	public static final long STATICTISC_USEDHOURS_FREQUENCY = 1000 * 60 * 30;
	/** * 统计日志文件名 */
	public static final String LOG_FILE_NAME = "statistics_log.txt";

	/**
	 * Name of the private SharedPreferences file that holds the generated device id under the
	 * RANDOM_DEVICE_ID key.
	 */
	private static final String SHAREDPREFERENCES_RANDOM_DEVICE_ID = "randomdeviceid";
	/**
	 * Passed as the getString default, so an equals match with it means no id has been stored yet
	 * and getVirtualIMEI must make one.
	 */
	public static final String DEFAULT_RANDOM_DEVICE_ID = "0000000000000000";
	private static final String RANDOM_DEVICE_ID = "random_device_id";
	/**
	 * svn版本号
	 */
	private static String sSvnVersion;
	/**
	 * 渠道标识
	 */
	private static String sUID;
	/**
	 * 网络状态的常量
	 */
	public static final int NET_TYPE_UNKNOW = 0;
	public static final int NET_TYPE_WIFI = 1;
	public static final int NET_TYPE_GPRS = 2;
	public static final int NET_TYPE_3G = 3;
	public static final int NET_TYPE_4G = 4;

	/**
	 * 增加统计项
	 */
	public static void addBaseStatisticsItem(StringBuffer sb, String dataItem) {
		// A null or empty item adds no text but still gets its separator, so field positions stay
		// fixed; items "a", null and "b|c" give "a||||b c||".
		if (!TextUtils.isEmpty(dataItem)) {
			StringBuffer tempItem = new StringBuffer();
			tempItem.append(dataItem);
			// Each pipe, CR and LF becomes one space, so "x||y" turns into "x  y" and cannot be
			// read as a field break.
			dataItem = tempItem.toString().replace("|", " ").replace("\r", " ")
					.replace("\n", " ");
			sb.append(dataItem);
		}
		sb.append(Statistics.STATISTICS_DATA_SEPARATE_STRING);// 这里处理了用户在设置的时候使用了分隔符或者换行符导致统计分析不准确问题
	}

	/**
	 * 访问次数统计
	 * 
	 * @param sp
	 */
	public static void countVisitTimes(final SharedPreferences sp,
			final SharedPreferences.Editor editor, String sharepreference_tag) {
		// Only puts the incremented value into the editor; nothing is saved until the caller
		// commits or applies it, and sp and editor must belong to the same preferences file for
		// the count to add up.
		int count = sp.getInt(sharepreference_tag, 0);
		count++;
		editor.putInt(sharepreference_tag, count);
	}

	/**
	 * 获得应用的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		// Stays "" when the package lookup throws or versionName is null, so callers always get a
		// non-null string.
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			version = packInfo.versionName;
			if (null == version || version.length() < 0) {
				version = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获得替换的IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getVirtualIMEI(Context context) {
		// The first call finds no stored id and makes one from elapsedRealtime plus a random long,
		// saves it and returns it; later calls return the stored string. If saving throws, the new
		// value is still returned, but the next call makes a different one.
		String IMEI = getDeviceIdFromSharedpreference(context);
		if (null != IMEI && IMEI.equals(DEFAULT_RANDOM_DEVICE_ID)) {
			long randomDeviceid = SystemClock.elapsedRealtime();
			try {
				final Random rand = new Random();
				randomDeviceid = randomDeviceid + Math.abs(rand.nextLong());
				Statistics.saveDeviceIdToSharedpreference(context,
						randomDeviceid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			IMEI = String.valueOf(randomDeviceid);
		}
		return IMEI;
	}

	/**
	 * 存储虚拟的device id
	 * 
	 * @param context
	 * @param deviceId
	 */
	private static void saveDeviceIdToSharedpreference(Context context,
			long deviceId) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES_RANDOM_DEVICE_ID, Context.MODE_PRIVATE);
		String random = String.valueOf(deviceId);
		// commit writes synchronously, so the id is on disk before getVirtualIMEI returns; its
		// boolean result is ignored.
		sp.edit().putString(RANDOM_DEVICE_ID, random).commit();
	}

	/**
	 * 获得version code
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		// Returns 0 when the package lookup throws.
		int version_Code = 0;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			version_Code = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version_Code;
	}

	/**
	 * 获得虚拟的IMEI
	 * 
	 * @param context
	 * @return
	 */
	private static String getDeviceIdFromSharedpreference(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES_RANDOM_DEVICE_ID, Context.MODE_PRIVATE);
		return sp.getString(RANDOM_DEVICE_ID, DEFAULT_RANDOM_DEVICE_ID);
	}

	/**
	 * 获取渠道ID
	 * 
	 * @param context
	 * @return
	 */
	public static String getUID(Context context) {

		// Lazy cache holding only the first line of R.raw.uid. The file is read again only while
		// the field is null or empty, and a failed read leaves it null, which is then returned.
		if (TextUtils.isEmpty(sUID)) {
			InputStream fis = context.getResources().openRawResource(
					R.raw.uid);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(fis,
						Statistics.STATISTICS_DATA_CODE));
				sUID = reader.readLine();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sUID;
	}

	/**
	 * 获取配置到本地的svn版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getSVNVersion(Context context) {

		// Same lazy single-line cache as getUID, filled from R.raw.svnversion.
		if (TextUtils.isEmpty(sSvnVersion)) {
			InputStream fis = context.getResources().openRawResource(R.raw.svnversion);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(fis,
						Statistics.STATISTICS_DATA_CODE));
				sSvnVersion = reader.readLine();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sSvnVersion;
	}

	/**
	 * 获得proid
	 * 
	 * @return
	 */
	public static String getProid() {
		return "42";
	}

	/**
	 * 判断是否是本软件的官方渠道
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOfficial(Context context) {
		String UID = getUID(context);
		// Exact string match against a fixed literal; any other value, including a differently
		// spaced one, counts as not official.
		if (UID.equals("200")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否是中文渠道 默认为国际渠道
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isChineseChannel(Context context) {
		String UID = getUID(context);
		// The foreign list is checked first, so a UID in both lists counts as non-Chinese; a UID
		// in neither list also returns false.
		String otherChannelArray[] = context.getResources().getStringArray(
				R.array.foreign_channel);
		for (int i = 0; i < otherChannelArray.length; i++) {
			if (UID.equals(otherChannelArray[i])) {
				return false;
			}
		}
		String chineseChannelArray[] = context.getResources().getStringArray(
				R.array.chinese_channel);
		for (int i = 0; i < chineseChannelArray.length; i++) {
			if (UID.equals(chineseChannelArray[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获得语言code与国家code
	 * 
	 * @param context
	 * @return
	 */
	public static String getLanguageAndCountry(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Locale.US lowercasing keeps locale-specific case rules out; language "zh" with region
		// "cn" gives "zh_cn".
		return String.format("%s_%s", locale.getLanguage(),
				getRegionCode(context)).toLowerCase(Locale.US);
	}

	public static String getLanguageCode(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();

		return language;
	}

	public static String getRegionCode(Context context) {
		// The value comes from VersionTypeController's process-wide cache, so SIM or locale
		// changes after the first call are not seen.
		return VersionTypeController.getSimOperator(context);
	}

	/**
	 * 判断是否是国内用户
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isInternalUser(Context context) {
		boolean isUser = false;
		if (context != null) {
			String country = VersionTypeController.getSimOperator(context);
			// getSimOperator usually returns lowercase codes but can return uppercase "ZZ", so
			// equalsIgnoreCase is needed to match "CN".
			if (country != null && country.equalsIgnoreCase("CN")) {
				isUser = true;
			}
		}
		return isUser;
	}

	/**
	 * 判断是否是美国用户
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAmericanUser(Context context) {
		boolean isUser = false;
		if (context != null) {
			// Same matching as isInternalUser, against "US".
			String country = VersionTypeController.getSimOperator(context);
			if (country != null && country.equalsIgnoreCase("US")) {
				isUser = true;
			}
		}
		return isUser;
	}

	/**
	 * 获取屏幕分辨率
	 * 
	 * @param context
	 * @return
	 */
	public static String getScreenResolution(Context context) {
		// Reports width_height in the current orientation, so a 1080x1920 screen gives "1080_1920"
		// in portrait and "1920_1080" in landscape, unlike getDpi.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		return width + "_" + height;
	}

	/**
	 * 获得IMSI
	 * 
	 * @param mContext
	 *            上下文
	 * @return 返回IMSI
	 */
	public static String getImsi(Context mContext) {
		TelephonyManager iPhoneManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the SIM operator code from getSimOperator rather than the subscriber id, and ""
		// unless the SIM state is READY and the code is non-empty.
		boolean simCardExist = iPhoneManager.getSimState() == TelephonyManager.SIM_STATE_READY;
		String vimsi = iPhoneManager.getSimOperator();
		if (simCardExist && !TextUtils.isEmpty(vimsi)) {
			return vimsi;
		} else {
			return "";
		}
	}

	/**
	 * 判断手机是否存在指定的包
	 * @param mContext
	 * @return
	 */
	public static boolean isExistGoogleMarket(Context mContext) {
		boolean rt = false;
		// Package name of the Google Play Store.
		String mPkgName = "com.android.vending";
		rt = isApplicationExsit(mContext, mPkgName);
		return rt;
	}

	/**
	 * 判断某个包名应用是否安装
	 * @param mContext
	 * @param mPkgName
	 * @return
	 */
	public static boolean isApplicationExsit(Context mContext, String mPkgName) {
		boolean rt = false;
		if (mContext == null || mPkgName == null) {
			return false;
		}
		try {
			// Any exception, including NameNotFoundException, is read as "not installed"; the flag
			// only adds extra info to a successful lookup.
			mContext.getPackageManager().getPackageInfo(mPkgName,
					PackageManager.GET_SHARED_LIBRARY_FILES);
			rt = true;
		} catch (Exception e) {
			rt = false;
		}
		return rt;
	}

	/**
	 * 根据包名 获得应用程序versionCode
	 * @param mContext 上下文
	 * @param packName 包名
	 * @return 返回version code
	 */
	public static int getAppVersionCode(Context mContext, String packName) {
		int mVersionCode = 0;
		try {
			// 0代表不检索任何额外信息
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					packName, 0);
			// Stays 0 when the package is missing or the lookup throws.
			mVersionCode = pi.versionCode;

		} catch (Exception e) {
		}
		return mVersionCode;
	}

	/**
	 * 判断sd卡是否存在
	 * @return true 存在  false 不存在
	 */
	public static boolean isExistSdCard() {
		// Only MEDIA_MOUNTED counts, so read-only mounted storage returns false.
		boolean isSdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return isSdCardExist;
	}

	/**
	 * 获得手机Root状态信息
	 * @return
	 */
	public static int getRootState() {
		// No check is done here; the result is always ROOT_UNKNOW.
		return ROOT_UNKNOW;
	}

	/**
	 * 根据包名获取intent
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static Intent getIntentForApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		// PackageManager returns null for packages without a launcher activity, so callers must
		// check for null.
		return pm.getLaunchIntentForPackage(packageName);
	}

	/**
	 * 根据version code判断指定的应用是否已存在,并且如果存在应用的version code更小,则说明该应用需要更新
	 * @param context
	 * @param pkgName
	 * @param appVersionCode
	 * @return
	 */
	public static boolean isApplicationRenewable(Context context,
			String pkgName, int appVersionCode) {
		boolean rt = false;
		try {
			int installedAppVersionCode = context.getPackageManager()
					.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES).versionCode;
			// Installed 10 against a passed 12 gives true; 12 against 12 gives false. A package
			// that is not installed throws, is caught and returns false, so only an existing older
			// install counts.
			if (installedAppVersionCode < appVersionCode) {
				rt = true;
			} else {
				rt = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return rt;
	}

	/**
	 * 获得设备id schema
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		// Settings.Secure may return null for ANDROID_ID, and this is passed on unchanged.
		String android_id = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id;
	}

	/**
	 * 请勿在主线程调用
	 * 
	 * @param context
	 * @return
	 */
	public static String getGoogleAdId(Context context) {
		String adId = "";
		try {
			// getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread;
			// that and the Play Services and IO failures are caught, and adId stays "".
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient
					.getAdvertisingIdInfo(context);
			adId = adInfo.getId();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		return adId;
	}

	/**
	 * 获取一个唯一的id
	 * 
	 * @return 例如： 1bc1e656-c557-4877-a0d1-aac3e8d02926
	 */
	public static String generateRandomSerial() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 
	 * 
	 * @param context
	 * @return 当前的中国时区时间 例如：2015-10-16 4:17:53 28800
	 */
	public static String getChinaTimestamp(Context context) {
		Time t = new Time("Asia/Shanghai");
		t.setToNow();
		// Time.month is zero-based, hence the +1. No field is zero-padded, so minute 7 shows as
		// "7", and gmtoff is the zone offset in seconds east of UTC.
		return t.year + "-" + (t.month + 1) + "-" + t.monthDay + " " + t.hour
				+ ":" + t.minute + ":" + t.second + " " + t.gmtoff;
	}

	/**
	 * 获得分辨率
	 * 
	 * @param context
	 * @return
	 */
	public static String getDpi(Context context) {
		StringBuffer dpi = new StringBuffer();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Orders the sides by size, so the result does not change with rotation: 1920x1080 in
		// either orientation gives "1080*1920".
		dpi.append(Math.min(dm.widthPixels, dm.heightPixels)).append("*")
				.append(Math.max(dm.widthPixels, dm.heightPixels));
		return dpi.toString();
	}

	/**
	 * 获得IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the TelephonyManager value unchanged, which may be null.
		String imei = tm.getDeviceId();
		return imei;
	}

	/**
	 * 获得当前的国家
	 * 
	 * @param context
	 * @return
	 */
	public static String getCountry(Context context) {
		String ret = null;
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager != null) {
				// Any Throwable from the telephony lookup is swallowed and ret stays null, so the
				// default-locale fallback below takes over.
				ret = telManager.getSimCountryIso().toLowerCase();
			}
		} catch (Throwable t) {
		}
		if (ret == null || ret.equals("")) {
			// Unlike getRegionCode, this is not cached and falls back to Locale.getDefault instead
			// of the resource configuration; it can return "" when the default locale has no
			// country.
			ret = Locale.getDefault().getCountry().toLowerCase();
		}
		return ret;
	}

	/**
	 * 获得语言code
	 * 
	 * @param context
	 * @return
	 */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Returns the same value as getLanguageCode.
		String language = locale.getLanguage();
		return language;
	}

	/**
	 * 返回当前的网络状态
	 * 
	 * @param context
	 * @return
	 */
	public static String buildNetworkState(Context context) {
		String ret = "";
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			// No active network gives a null NetworkInfo and falls to "UNKNOW"; types other than
			// Wi-Fi and mobile also give "UNKNOW".
			if (networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				ret = "WIFI";
			} else if (networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				int networkType = networkinfo.getSubtype();
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					ret = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS: // 联通3G
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
					ret = "3G/4G";
					break;
				// Any mobile subtype not listed above gives "UNKNOW".
				default:
					ret = "UNKNOW";
					break;
				}

			} else {
				ret = "UNKNOW";
			}
		} catch (Exception e) {
			// If the ConnectivityManager call throws, ret stays "", which callers can tell apart
			// from "UNKNOW".
			e.printStackTrace();
		}

		return ret;
	}

}
