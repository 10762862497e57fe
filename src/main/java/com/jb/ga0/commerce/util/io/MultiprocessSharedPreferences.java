/*
 * ORs MODE_MULTI_PROCESS into the caller's mode, so MODE_PRIVATE becomes MODE_PRIVATE |
 * MODE_MULTI_PROCESS; the flag is deprecated, hence the suppressed warning.
 */
package com.jb.ga0.commerce.util.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <br>类描述: 多进程共享的SharedPreferences，每次获取时重新读取其他进程写入的文件
 */
public class MultiprocessSharedPreferences {

    @SuppressWarnings("deprecation")
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode | Context.MODE_MULTI_PROCESS);
    }
}
