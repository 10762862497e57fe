package com.sytadex.go.launcherex.theme.classic;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 组件的开启与关闭
 */
public class ComponentUtils {

	/**
	 * Toggles one component's enabled state through the PackageManager.
	 */
	public static void enableComponent(Context context, String pkgName, String className) {
		setState(context, pkgName, className, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public static void disableComponent(Context context, String pkgName, String className) {
		setState(context, pkgName, className, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	/**
	 * DONT_KILL_APP keeps the owning app's process alive when its component state changes.
	 */
	private static void setState(Context context, String pkgName, String className, int state) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(pkgName, className), state,
				PackageManager.DONT_KILL_APP);
	}
}
