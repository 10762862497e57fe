/*
 * Public ad SDK entry whose destory call delegates to the AvoidManager instance for the given
 * context.
 */
package com.evrotia.commerce.ad;

import android.content.Context;

import com.evrotia.commerce.ad.avoid.ref.AvoidManager;

/**
 * <br>类描述: 广告SDK对外的接口
 */
public class AdSdkApi {
    /**
     * 退出时释放SDK启动的东西：广告开关的定时检测
     */
    public static void destory(Context context) {
        AvoidManager.getInstance(context).destory();
    }
}
