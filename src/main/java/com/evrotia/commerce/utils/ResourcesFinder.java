/*
 * Looks up a string resource in the context's own package by name, resolving the id on every call.
 */
package com.evrotia.commerce.utils;

import android.content.Context;

/**
 * <br>类描述: 按名字查找宿主的资源
 */
public class ResourcesFinder {
    private final Context mContext;

    public ResourcesFinder(Context context) {
        mContext = context;
    }

    public String getString(String name) {
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        return mContext.getResources().getString(id);
    }
}
