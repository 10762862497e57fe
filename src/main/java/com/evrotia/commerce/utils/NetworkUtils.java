/*
 * Answers two network questions: whether the active network is connected, and whether any
 * interface that is up has a name starting with "tun" or "ppp".
 */
package com.evrotia.commerce.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * <br>类描述: 网络工具
 */
public class NetworkUtils {

    /**
     * 是否有可用网络
     */
    public static boolean isNetworkOK(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否连着VPN(有开启的tun/ppp网络接口)
     */
    public static boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null, which the loop treats as no interfaces.
            while (nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                String name = ni.getName();
                // An interface that is down is skipped even when its name matches.
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // no interfaces
        }
        return false;
    }
}
