package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;

/**
 * 预览页打开后向服务器发起的请求
 */
public class ThemeRequestControl {
	public static void request(Activity activity) {
	}
}
