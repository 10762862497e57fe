/*
 * Creates one CustomAlarm for the whole process on first use; contexts passed to later calls are
 * ignored.
 */
package com.evrotia.commerce.utils;

import android.content.Context;

import com.jb.ga0.commerce.util.CustomAlarm;

/**
 * <br>类描述: SDK共用的闹钟
 */
public class AlarmProxy {
    private static CustomAlarm sAlarm;

    public static synchronized CustomAlarm getAlarm(Context context) {
        if (sAlarm == null) {
            sAlarm = new CustomAlarm(context);
        }
        return sAlarm;
    }
}
