/*
 * Resolves any passed context to its application context.
 */
package com.evrotia.commerce.product;

import android.content.Context;

/**
 * <br>类描述: 宿主产品信息
 */
public class Product {

    /**
     * SDK嵌在宿主应用中，宿主的Context即应用的Context
     */
    public static Context getHostContext(Context context) {
        return context.getApplicationContext();
    }
}
