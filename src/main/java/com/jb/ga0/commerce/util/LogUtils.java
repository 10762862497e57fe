/*
 * Logs through android.util.Log. d and i print only while the "Ad_SDK" tag is loggable at DEBUG,
 * checked on each call; both w overloads always print under the caller's tag.
 */
package com.jb.ga0.commerce.util;

import android.util.Log;

/**
 * <br>类描述: SDK日志，调试日志在 `adb shell setprop log.tag.Ad_SDK DEBUG` 后输出
 */
public class LogUtils {

    public static boolean isShowLog() {
        return Log.isLoggable("Ad_SDK", Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        if (isShowLog()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isShowLog()) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
