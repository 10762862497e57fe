/*
 * Decides whether the calling process is the app's main process by finding its pid among running
 * app processes and comparing that process name with the package name.
 */
package com.evrotia.commerce.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * <br>类描述: 进程工具
 */
public class ProcessUtil {

    /**
     * 当前进程名等于包名时为主进程
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // An unavailable list, or a pid that is not found, gives false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    // A secondary process named like "<package>:worker" differs from the package
                    // name, so it gives false.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }
}
