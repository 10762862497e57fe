/*
 * Gathers device identifiers through Statistics and uploads statistic lines by HTTP POST. After a
 * successful upload it clears the matching unsent flag in the ThemeUtils preferences, so a flag
 * stays set and the record can be sent again until one upload succeeds.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;

import com.sytadex.go.weatherex.statistic.Statistics;
import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 统计数据的收集与上传
 */
public class StatisticUtils {

	public static String getImei(Context context) {
		return Statistics.getVirtualIMEI(context);
	}

	public static String getCountry(Context context) {
		return Statistics.getCountry(context);
	}

	public static String getPackName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 上传一条安装/激活统计，成功后清除flagKey这个未发送标记(不要在主线程调用)
	 */
	public static void sendData(Context context, String flagKey, StatisticBean bean) {
		StringBuffer sb = new StringBuffer();
		// The nine items are appended in a fixed order, which the receiving side depends on. The
		// boolean result of sendStatistic is ignored here.
		Statistics.addBaseStatisticsItem(sb, bean.mImei);
		Statistics.addBaseStatisticsItem(sb, bean.mCouontry);
		Statistics.addBaseStatisticsItem(sb, bean.mPackageName);
		Statistics.addBaseStatisticsItem(sb, bean.mInstall);
		Statistics.addBaseStatisticsItem(sb, bean.mActivate);
		Statistics.addBaseStatisticsItem(sb, bean.mDriveInstall);
		Statistics.addBaseStatisticsItem(sb, bean.mInstallTimestamp);
		Statistics.addBaseStatisticsItem(sb, bean.mPaySuccessTimestamp);
		Statistics.addBaseStatisticsItem(sb, bean.mChannelNumber);
		sendStatistic(context, sb.toString(), flagKey);
	}

	/**
	 * 把一条用"||"连好的统计POST到统计服务器(R.string.statistics_upload_url)，成功后清除
	 * unsentFlagKey这个未发送标记(为null时不清除)。不要在主线程调用。
	 *
	 * @return 是否上传成功
	 */
	public static boolean sendStatistic(Context context, String line, String unsentFlagKey) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(context.getString(R.string.statistics_upload_url)).openConnection();
			// Connect and read each time out after 15 seconds, so a blocked call raises
			// IOException and returns false.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=" + Statistics.STATISTICS_DATA_CODE);
			OutputStream out = conn.getOutputStream();
			// The line gets Statistics.STATISTICS_CHANGE_LINE_STRING appended and is encoded with
			// the same charset named in the Content-Type header.
			out.write((line + Statistics.STATISTICS_CHANGE_LINE_STRING).getBytes(Statistics.STATISTICS_DATA_CODE));
			out.close();
			// Any status other than 200 counts as failure and leaves the unsent flag set.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early returns, so the connection is always
				// released.
				conn.disconnect();
			}
		}
		// The flag is cleared only after a confirmed 200, outside the try, so failures never touch
		// the preferences.
		if (unsentFlagKey != null) {
			ThemeUtils.getPreferences(context).edit().putBoolean(unsentFlagKey, false).commit();
		}
		return true;
	}
}
