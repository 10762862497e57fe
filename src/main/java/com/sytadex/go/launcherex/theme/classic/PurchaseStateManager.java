/*
 * Stores, per package name, whether the preview page is being shown for the first time.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 主题包的状态(存在支付共享参数里)：预览页是否第一次显示
 */
public class PurchaseStateManager {
	private static final String KEY_FIRST_SHOW_VIEWPAGE = "_first_show_viewpage";

	private final SharedPreferences mPreferences;
	private final String mPackageName;

	public PurchaseStateManager(Context context, String packageName) {
		// Uses the shared paid-info preference file; the package-name prefix keeps entries for
		// several packages apart.
		mPreferences = context.getSharedPreferences(Constants.THEME_PAID_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
		mPackageName = packageName;
	}

	public boolean isFirstShowViewPage() {
		// Reads true until saveFirstShowViewPage stores a value.
		return mPreferences.getBoolean(mPackageName + KEY_FIRST_SHOW_VIEWPAGE, true);
	}

	public void saveFirstShowViewPage(boolean first) {
		mPreferences.edit().putBoolean(mPackageName + KEY_FIRST_SHOW_VIEWPAGE, first).commit();
	}
}
