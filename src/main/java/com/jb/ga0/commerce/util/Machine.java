/*
 * Treats a device as a tablet when the screen-size bits of screenLayout are LARGE or bigger; the
 * mask isolates those bits from the other layout flags.
 */
package com.jb.ga0.commerce.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * <br>类描述: 机器信息
 */
public class Machine {

    /**
     * 屏幕尺寸为large及以上时视为平板
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
