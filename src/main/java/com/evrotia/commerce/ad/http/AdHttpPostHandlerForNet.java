/*
 * Base for the ad SDK's POST requests, building a JSON object that describes the app and device
 * for subclasses to send.
 */
package com.evrotia.commerce.ad.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * <br>类描述: 广告SDK的POST请求基类，提供公共请求头phead
 */
public class AdHttpPostHandlerForNet {
    protected Context mContext;

    public AdHttpPostHandlerForNet(Context context) {
        mContext = context;
    }

    /**
     * 设备基本信息
     */
    protected JSONObject createHead() {
        JSONObject head = new JSONObject();
        try {
            head.put("pkgname", mContext.getPackageName());
            try {
                // A package that cannot be found falls back to version 0, so the head is still
                // built.
                head.put("cversion", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                head.put("cversion", 0);
            }
            // ANDROID_ID may be null, and put with a null value removes the key instead of storing
            // null.
            head.put("aid", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            head.put("lang", Locale.getDefault().getLanguage());
            head.put("local", Locale.getDefault().getCountry());
            head.put("sdk", Build.VERSION.SDK_INT);
            head.put("phonemodel", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return head;
    }
}
