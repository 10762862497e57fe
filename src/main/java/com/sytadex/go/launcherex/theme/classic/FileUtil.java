package com.sytadex.go.launcherex.theme.classic;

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
}
