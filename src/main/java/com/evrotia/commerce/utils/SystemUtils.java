/*
 * Reads the SIM country ISO code from TelephonyManager and returns it in upper case.
 */
package com.evrotia.commerce.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * <br>类描述: 系统信息
 */
public class SystemUtils {

    /**
     * SIM卡国家(大写)，没有SIM卡时为null
     */
    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        // Locale.US keeps the upper-casing independent of the device language, so "us" always
        // becomes "US"; a missing service or empty code gives null.
        return TextUtils.isEmpty(country) ? null : country.toUpperCase(Locale.US);
    }
}
