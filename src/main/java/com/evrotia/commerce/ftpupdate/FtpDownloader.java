/*
 * Downloads an update file for a VersionBean on a background thread and tells the listener when it
 * succeeds. download allows one transfer at a time: while mDownloadingUrl is set, further calls
 * are logged and dropped, and the worker clears it under the same lock when it ends. downloadFile
 * resumes from the length of any file already on disk with a Range header, appends on a 206 answer
 * and rewrites from the start on 200.
 */
package com.evrotia.commerce.ftpupdate;

import android.content.Context;

import com.evrotia.commerce.ftpupdate.entity.VersionBean;
import com.jb.ga0.commerce.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk到版本信息的下载路径, 已有部分文件时用HTTP Range断点续传
 */
public class FtpDownloader {
	private static final int TIMEOUT = 15000;
	private static FtpDownloader sInstance;
	private final Context mContext;
	private IFtpDownloadListener mListener;
	/** 正在下载的url, 同一时间只下载一个文件 */
	private String mDownloadingUrl;

	public interface IFtpDownloadListener {
		void onPluginDownloadSucc(VersionBean versionBean);
	}

	private FtpDownloader(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized FtpDownloader getInstance(Context context, IFtpDownloadListener listener) {
		if (sInstance == null) {
			sInstance = new FtpDownloader(context);
		}
		// Replaced on every getInstance call, so the most recent caller's listener gets the next
		// success.
		sInstance.mListener = listener;
		return sInstance;
	}

	public synchronized void download(final VersionBean bean) {
		// The check and the assignment below run under the instance lock, so two racing calls
		// cannot both start.
		if (mDownloadingUrl != null) {
			LogUtils.d("FtpUpdateApi", "FtpDownloader 正在下载 " + mDownloadingUrl + ", 忽略本次下载");
			return;
		}
		mDownloadingUrl = bean.getUrl();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					success = downloadFile(bean);
				} catch (Exception e) {
					LogUtils.w("FtpUpdateApi", "FtpDownloader 下载失败 " + bean.getUrl(), e);
				}
				synchronized (FtpDownloader.this) {
					// Cleared before the listener runs, so the listener may start another download
					// at once.
					mDownloadingUrl = null;
				}
				// The callback runs on the download thread, not the main thread, and failures
				// never reach it.
				if (success && mListener != null) {
					mListener.onPluginDownloadSucc(bean);
				}
			}
		}, "FtpDownloader").start();
	}

	private boolean downloadFile(VersionBean bean) throws Exception {
		File file = new File(bean.getDownloadFilePath(mContext));
		file.getParentFile().mkdirs();
		// With 40000 bytes already on disk, the request asks for bytes=40000-.
		long start = file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(bean.getUrl()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			// A server that ignores Range answers 200, and the file is then overwritten from the
			// start instead of appended.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (!append && code != HttpURLConnection.HTTP_OK) {
				LogUtils.d("FtpUpdateApi", "FtpDownloader 服务器返回 " + code);
				return false;
			}
			LogUtils.d("FtpUpdateApi", "FtpDownloader " + (append ? "从 " + start + " 续传" : "从头下载"));
			// This is -1 when unknown and counts only this response's bytes, so on resume it is
			// the remaining part, not the whole file.
			long length = conn.getContentLength();
			long read = 0;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					read += n;
				}
			} finally {
				out.close();
				in.close();
			}
			// Success means the full response body arrived; with an unknown length, any read that
			// reaches end of stream counts.
			return length < 0 || read == length;
		} finally {
			conn.disconnect();
		}
	}
}
