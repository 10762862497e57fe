/*
 * Wraps AlarmManager repeating alarms and routes each firing back to a listener stored under an
 * integer id. The instance registers itself for a broadcast action built from the package name.
 * alarmRepeat stores the listener and schedules a PendingIntent broadcast that carries the id, and
 * onReceive looks the listener up by that id. cancelAarm removes both the listener and the
 * scheduled alarm. The listener map is synchronized on itself because callers and the receiver
 * both use it.
 */
package com.jb.ga0.commerce.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * <br>类描述: 用系统AlarmManager实现的闹钟，按id回调监听者
 */
public class CustomAlarm extends BroadcastReceiver {
    private static final String EXTRA_ID = "alarmId";
    private final Context mContext;
    private final String mAction;
    private final SparseArray<OnAlarmListener> mListeners = new SparseArray<OnAlarmListener>();

    public CustomAlarm(Context context) {
        mContext = context.getApplicationContext();
        // The action has the form "<package>.commerce.alarm", so each host app receives only its
        // own alarms.
        mAction = mContext.getPackageName() + ".commerce.alarm";
        mContext.registerReceiver(this, new IntentFilter(mAction));
    }

    /**
     * delay毫秒后第一次回调，之后每interval毫秒重复
     */
    public void alarmRepeat(int alarmId, long delay, long interval, boolean wakeUp, OnAlarmListener listener) {
        synchronized (mListeners) {
            mListeners.put(alarmId, listener);
        }
        // Elapsed-realtime clocks ignore wall-clock changes; the WAKEUP type also wakes a sleeping
        // device.
        int type = wakeUp ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME;
        // Example: delay 60,000 and interval 28,800,000 fire one minute from now, then every 8
        // hours; reusing an id replaces both listener and alarm.
        getAlarmManager().setRepeating(type, SystemClock.elapsedRealtime() + delay, interval, getIntent(alarmId));
    }

    public void cancelAarm(int alarmId) {
        synchronized (mListeners) {
            mListeners.remove(alarmId);
        }
        getAlarmManager().cancel(getIntent(alarmId));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra reads as -1 and finds no listener unless -1 was registered.
        int alarmId = intent.getIntExtra(EXTRA_ID, -1);
        OnAlarmListener listener;
        synchronized (mListeners) {
            listener = mListeners.get(alarmId);
        }
        // The listener runs outside the lock, so a slow callback does not block other threads that
        // register or cancel alarms.
        if (listener != null) {
            listener.onAlarm(alarmId);
        }
    }

    private PendingIntent getIntent(int alarmId) {
        Intent intent = new Intent(mAction).setPackage(mContext.getPackageName()).putExtra(EXTRA_ID, alarmId);
        // The request code is the alarm id because PendingIntents that differ only in extras count
        // as the same one, so each id gets its own alarm.
        return PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public interface OnAlarmListener {
        void onAlarm(int alarmId);
    }
}
