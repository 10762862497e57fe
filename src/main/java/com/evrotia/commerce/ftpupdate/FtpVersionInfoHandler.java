/*
 * Fetches the update server's version record for this app and hands it to a listener. startTask
 * builds the request from the R.string.ftp_update_version_url resource plus the package name, the
 * constructor's channel and the installed version code. It then runs a blocking GET on the calling
 * thread, parses a 200 response with VersionBean.parse and calls onFinish once. Any exception or
 * non-200 status ends in onFinish(null).
 */
package com.evrotia.commerce.ftpupdate;

import android.content.Context;
import android.net.Uri;

import com.evrotia.commerce.ad.R;
import com.evrotia.commerce.ad.http.AdvertJsonOperator;
import com.evrotia.commerce.ftpupdate.entity.VersionBean;
import com.evrotia.commerce.utils.AppUtils;
import com.jb.ga0.commerce.util.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向更新服务器请求本包、本渠道、本版本号对应的版本信息
 */
public class FtpVersionInfoHandler {
	/**
	 * Applied separately as the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;
	private final Context mContext;
	private final IFtpUpdateVersionInfoGetListener mListener;
	private final int mChannel;

	public interface IFtpUpdateVersionInfoGetListener {
		/** 版本信息, 失败时为null */
		void onFinish(VersionBean versionBean);
	}

	public FtpVersionInfoHandler(Context context, IFtpUpdateVersionInfoGetListener listener, int channel) {
		mContext = context;
		mListener = listener;
		mChannel = channel;
	}

	/** 同步请求, 在调用者的线程里执行 */
	public void startTask() {
		VersionBean bean = null;
		HttpURLConnection conn = null;
		try {
			// Uri.Builder encodes each value, giving a URL of the form
			// base?pkg=<package>&channel=<n>&vcode=<code>.
			String url = Uri.parse(mContext.getString(R.string.ftp_update_version_url)).buildUpon()
					.appendQueryParameter("pkg", mContext.getPackageName())
					.appendQueryParameter("channel", String.valueOf(mChannel))
					.appendQueryParameter("vcode", String.valueOf(AppUtils.getAppVersionCode(mContext,
							mContext.getPackageName())))
					.build().toString();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-200 status throws nothing and leaves bean null, so the listener cannot tell it
			// apart from a thrown failure.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 响应体由SDK的AdvertJsonOperator读成字符串
				bean = VersionBean.parse((String) new AdvertJsonOperator(false)
						.operateHttpResponse(null, conn.getInputStream()).getResponse());
			}
		} catch (Exception e) {
			LogUtils.w("FtpUpdateApi", "FtpVersionInfoHandler 请求版本信息失败", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Called after the finally block has disconnected, so it runs once on both success and
		// failure; an exception thrown by the listener is not caught here.
		mListener.onFinish(bean);
	}
}
