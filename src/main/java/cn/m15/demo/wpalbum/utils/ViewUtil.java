/*
 * Small view helpers: a findViewById that casts to whatever type the caller assigns it to, and
 * removal of a global layout listener under the method name the running Android version provides.
 */
package cn.m15.demo.wpalbum.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtil {

	@SuppressWarnings("unchecked")
	public static <T extends View> T f(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T f(View view, int id) {
		return (T) view.findViewById(id);
	}

	@SuppressWarnings("deprecation")
	public static void removeGlobalOnLayoutListener(View view,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		// From API 16 the renamed method is used; older releases only have the deprecated
		// spelling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}
}
