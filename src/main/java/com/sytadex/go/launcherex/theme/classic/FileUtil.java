/*
 * Small stateless helpers for external storage paths and state, decoding bitmap resources and
 * dp-to-pixel conversion.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * 文件相关的工具
 */
public class FileUtil {

	/**
	 * SD卡根目录
	 */
	public static String getSdDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean isSDCardAvaiable() {
		// True only for MEDIA_MOUNTED, so read-only or unmounted storage counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 读取图片资源
	 */
	public static Bitmap decodeBitmap(Resources res, int id) {
		// BitmapFactory returns null when the resource cannot be decoded.
		return BitmapFactory.decodeResource(res, id);
	}

	public static int dip2px(float dip, Context context) {
		// Rounds to the nearest pixel. For example, 11 dip at density 1.5 gives 16.5 + 0.5 = 17.0,
		// which becomes 17.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
