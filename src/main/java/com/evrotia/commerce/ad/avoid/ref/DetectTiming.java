package com.evrotia.commerce.ad.avoid.ref;

import android.content.Context;
import android.text.format.DateUtils;

import com.jb.ga0.commerce.util.CustomAlarm;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.utils.AlarmProxy;
import com.evrotia.commerce.utils.NetStateMonitor;

/**
 * <br>类描述: 广告开关定时器
 */
public class DetectTiming implements NetStateMonitor.INetStatusListener, CustomAlarm.OnAlarmListener {
    private ITiming mITiming;

    /**
     * The alarm starts right away. Network listening is registered after 6 s on a background
     * thread.
     */
    public void start(final Context context, ITiming timing) {
        mITiming = timing;
        setTimer(context);
        // 注册网络状态变化侦听
        CustomThreadExecutorProxy.getInstance().runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is registered once stop() has run.
                if (mITiming != null) {
                    NetStateMonitor stateMontor = NetStateMonitor.getInstance(context);
                    stateMontor.registerListener(DetectTiming.this);
                }
            }
        }, 6 * 1000L);
    }

    public void stop(Context context) {
        cancelTimer(context);
        NetStateMonitor.getInstance(context).unregisterListener(this);
        mITiming = null;
    }

    @Override
    public void onWifiStateChange(boolean on) { }

    @Override
    public void onNetStateChange(boolean on) {
        informTiming();
    }

    @Override
    public void onAlarm(int alarmId) {
        // Alarm callbacks with another id are ignored. The id 3 must match the one used in
        // cancelTimer.
        if (getAlarmId() == alarmId) {
            informTiming();
        }
    }

    private void setTimer(Context context) {
        long reqTime = AvoidDetector.getReqTimeFromLocal(context);
        // The first tick comes one hour after the last stored request, or at once if that hour has
        // already passed. For example, a request made 20 min ago gives a 40 min delay. After that
        // the alarm repeats every hour.
        long delay = Math.max(DateUtils.HOUR_IN_MILLIS - System.currentTimeMillis() + reqTime, 0L);
        boolean isWakeUp = true;
        AlarmProxy.getAlarm(context).alarmRepeat(getAlarmId(),
                delay,
                DateUtils.HOUR_IN_MILLIS,
                isWakeUp,
                this);
    }

    private void cancelTimer(Context context) {
        AlarmProxy.getAlarm(context).cancelAarm(getAlarmId());
    }

    private int getAlarmId() {
        return 3;
    }

    /**
     * A local copy is used so that a concurrent stop() clearing mITiming cannot cause a null call.
     */
    private void informTiming() {
        ITiming timing = mITiming;
        if (timing != null) {
            timing.onTick();
        }
    }

    interface ITiming {
        void onTick();
    }
}
