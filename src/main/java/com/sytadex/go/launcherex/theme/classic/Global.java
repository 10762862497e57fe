/*
 * Converts sizes drawn for an XHDPI design to the current screen, and picks a power-of-two bitmap
 * sample size.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * 屏幕密度相关的全局数值
 */
public class Global {
	/**
	 * 设计稿所用的XHDPI密度
	 */
	private static final float XHDPI_DENSITY = 2.0f;

	/**
	 * Keeps the XHDPI value until init runs, so dip2pxForXH returns its input unchanged before
	 * that.
	 */
	private static float sDensity = XHDPI_DENSITY;

	public static void init(Context context) {
		sDensity = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 把XHDPI设计稿上的像素值换算成当前屏幕的像素值
	 */
	public static int dip2pxForXH(float xhPx) {
		// For example, 30 design pixels on a density-3.0 screen give 30 / 2 * 3 = 45.
		return Math.round(xhPx / XHDPI_DENSITY * sDensity);
	}

	/**
	 * 计算图片的缩放比例；目标尺寸未知(&lt;=0)时不缩放
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Doubles while the halved image still covers both targets. For 2000x1500 with a 400x300
		// target: 2 gives 1000x750, 4 gives 500x375, 8 would give 250 < 400, so the result is 4.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
