/*
 * Reports root when a file named su exists in any of five fixed directories, checked in order and
 * stopping at the first hit.
 */
package com.evrotia.commerce.utils;

import java.io.File;

/**
 * <br>类描述: root检测
 */
public class RootTools {
    private static final String[] SU_PATHS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"};

    /**
     * 常见路径下有su时视为已root
     */
    public static boolean isRootAvailable() {
        for (String path : SU_PATHS) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
