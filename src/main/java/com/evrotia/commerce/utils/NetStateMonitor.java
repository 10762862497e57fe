/*
 * Receives connectivity and Wi-Fi state broadcasts through one process-wide receiver and passes
 * them to registered listeners. Every Wi-Fi broadcast is forwarded, with on meaning the state is
 * enabled. A connectivity broadcast is forwarded only when NetworkUtils.isNetworkOK differs from
 * the last known value, which starts at the value found at construction.
 */
package com.evrotia.commerce.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <br>类描述: 监听系统的网络广播，网络连通状态或WiFi开关改变时通知监听者
 */
public class NetStateMonitor extends BroadcastReceiver {
    private static NetStateMonitor sInstance;
    private final Context mContext;
    /**
     * Copy-on-write: each dispatch loop walks a snapshot, so listeners may register or unregister
     * during a callback.
     */
    private final List<INetStatusListener> mListeners = new CopyOnWriteArrayList<INetStatusListener>();
    /**
     * Seeded at construction, so a first broadcast that matches the current state is not reported.
     */
    private boolean mNetOn;

    private NetStateMonitor(Context context) {
        mContext = context.getApplicationContext();
        mNetOn = NetworkUtils.isNetworkOK(mContext);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(this, filter);
    }

    public static synchronized NetStateMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetStateMonitor(context);
        }
        return sInstance;
    }

    public void registerListener(INetStatusListener listener) {
        // Adding the same listener again has no effect, so each listener is notified once per
        // event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(INetStatusListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Transitional states such as enabling or disabling, and a missing extra (-1), all
            // count as off.
            boolean on = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_ENABLED;
            for (INetStatusListener listener : mListeners) {
                listener.onWifiStateChange(on);
            }
        } else {
            boolean on = NetworkUtils.isNetworkOK(mContext);
            // Example: online, then another broadcast while still online, means no callback;
            // online then offline means onNetStateChange(false).
            if (on != mNetOn) {
                mNetOn = on;
                for (INetStatusListener listener : mListeners) {
                    listener.onNetStateChange(on);
                }
            }
        }
    }

    public interface INetStatusListener {
        void onWifiStateChange(boolean on);

        void onNetStateChange(boolean on);
    }
}
