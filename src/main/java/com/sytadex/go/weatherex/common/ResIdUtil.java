/*
 * Looks up an xml resource id by name in the app's own package; 0 means there is none.
 */
package com.sytadex.go.weatherex.common;

import android.content.Context;

/**
 * 按名字取资源id
 */
public class ResIdUtil {

	public static int getXmlId(Context context, String name) {
		return context.getResources().getIdentifier(name, "xml", context.getPackageName());
	}
}
