/*
 * Lazily created singleton over the private adsdk_setting preferences file, opened through the
 * application context so the instance does not hold the caller's context.
 */
package com.evrotia.commerce.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <br>类描述: 广告SDK保存的设置
 */
public class AdSdkSetting {
    private static AdSdkSetting sInstance;
    private final SharedPreferences mSP;

    private AdSdkSetting(Context context) {
        mSP = context.getApplicationContext().getSharedPreferences("adsdk_setting", Context.MODE_PRIVATE);
    }

    public static synchronized AdSdkSetting getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdSdkSetting(context);
        }
        return sInstance;
    }

    /**
     * 是否已保存过设置(SDK此前运行过)
     */
    public boolean hasContent() {
        // True as soon as any key of any type is stored in the file.
        return !mSP.getAll().isEmpty();
    }
}
