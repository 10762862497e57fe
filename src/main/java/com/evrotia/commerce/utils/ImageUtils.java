/*
 * Loads bitmaps from URLs through a file cache. loadImage decodes the cache file if it exists, and
 * otherwise downloads into it first. downloadNetworkImageToSdcard names that file after
 * url.hashCode() inside a given directory. Downloads are written to a ".tmp" sibling and renamed
 * into place only after a full copy, so an interrupted transfer leaves no half-written file at the
 * cache path.
 */
package com.evrotia.commerce.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jb.ga0.commerce.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片: 下载到本地文件再解码, 已有本地文件时直接解码
 */
public class ImageUtils {
	private static final int TIMEOUT = 15000;

	/** 读取缓存文件, 没有时从url下载到该文件; 失败返回null */
	public static Bitmap loadImage(Context context, String url, String cacheFile) {
		File file = new File(cacheFile);
		// Only existence is checked, and decodeFile returns null for a file it cannot decode.
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		return BitmapFactory.decodeFile(cacheFile);
	}

	/** 下载图片到目录dir(文件名取url的hash)并解码; 失败返回null */
	public static Bitmap downloadNetworkImageToSdcard(Context context, String url, String dir) {
		// hashCode can be negative, so a file name such as "-12345" is possible.
		return loadImage(context, url, dir + File.separator + url.hashCode());
	}

	private static boolean download(String url, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			// Creates the cache directory before the temporary file is opened inside it.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// The rename's result becomes the return value, so a failed rename reports failure.
			return tmp.renameTo(file);
		} catch (Exception e) {
			LogUtils.w("FtpUpdateApi", "ImageUtils 下载图片失败 " + url, e);
			// Removes whatever partial temporary file the failed copy left.
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
