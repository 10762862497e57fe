/*
 * Process-wide holder for the ad SDK's product id, created lazily by the synchronized getInstance.
 */
package com.evrotia.commerce.ad.manager;

/**
 * <br>类描述: 广告SDK的全局参数
 */
public class AdSdkManager {
    private static AdSdkManager sInstance;
    /** 产品id，未设置时请求使用宿主资源cfg_commerce_cid */
    private String mCid;

    public static synchronized AdSdkManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdSdkManager();
        }
        return sInstance;
    }

    public String getCid() {
        // Returns null until a value has been assigned.
        return mCid;
    }
}
