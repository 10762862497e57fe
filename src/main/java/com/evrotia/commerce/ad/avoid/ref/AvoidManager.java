/*
 * Process-wide singleton that keeps the ad-off switch current. In the main process init loads the
 * last request time, builds a detector and starts DetectTiming, whose ticks call onTick to take a
 * reading and ask the server when the reading changed or eight hours have passed. Successful
 * replies go through saveAvoidResponse, which stores the flag, broadcasts it and records the
 * server times. requestNoad answers from storage within the eight-hour window and otherwise asks
 * the server, while calculateCDays turns the stored times into a day count.
 */
package com.evrotia.commerce.ad.avoid.ref;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.utils.AdTimer;
import com.evrotia.commerce.utils.ProcessUtil;

import java.io.File;
import java.util.TimeZone;

/**
 * <br>类描述: 广告开关管理器
 */
public class AvoidManager implements DetectTiming.ITiming, AvoidHttpHandler.AvoidHttpListener {
    private static AvoidManager sInstance;
    private Context mContext;
    private DetectTiming mTiming;
    private AvoidDetector mDetector;
    /**
     * Updated on every stored reply, while the stored REQ_TIME changes only when the server time
     * differs.
     */
    private long mReqTime;
    private String mTestPath;

    private AvoidManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AvoidManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (AvoidManager.class) {
                if (null == sInstance) {
                    sInstance = new AvoidManager(context);
                    sInstance.init();
                }
            }
        }
        return sInstance;
    }

    public static void checkSelfCal(Context context) {
        AvoidDetector.checkSelfCal(context);
    }

    @Override
    public void onTick() {
        LogUtils.d("Ad_SDK", "Detect:onTick");
        AvoidDetector.DetectInfo di = mDetector.detect(getContext());
        // 如果此次检测信息和上次检测信息不同，则删除时间限制
        if (di.dirty() || Math.abs(System.currentTimeMillis() - mReqTime) > 28800000L) {
            AvoidHttpHandler handler = new AvoidHttpHandler(getContext(), this);
            handler.startRequest(di);
        }
    }

    @Override
    public void onAvoidFinish(AvoidHttpHandler.AvoidResponse ret) {
        // Failed or null replies change nothing, so mReqTime is unchanged and the next tick may
        // retry.
        if (ret != null && ret.isSuccess()) {
            saveAvoidResponse(ret);
        }
    }

    /**
     * 是否屏蔽广告，true:屏蔽
     */
    public boolean isNoad() {
        return AvoidDetector.getNoadFromLocal(getContext());
    }

    /**
     * 请求广告开关
     * @param listener
     */
    public void requestNoad(final NoadListener listener) {
        // Reads the stored request time, not mReqTime, so it also works outside the main process;
        // the listener must be non-null and is called exactly once.
        long reqTime = AvoidDetector.getReqTimeFromLocal(mContext);
        // 如果未到更新广告开关的周期返回本地数据
        if (Math.abs(System.currentTimeMillis() - reqTime) < 28800000L) {
            listener.onNoadFinish(AvoidDetector.getNoadFromLocal(getContext()));
        } else {
            AvoidDetector detector = mDetector;
            if (null == detector) {
                // A temporary detector loads the stored reading and writes back any change, as the
                // shared one does.
                detector = new AvoidDetector(getContext());
            }
            AvoidHttpHandler handler = new AvoidHttpHandler(getContext(), new AvoidHttpHandler.AvoidHttpListener() {
                @Override
                public void onAvoidFinish(AvoidHttpHandler.AvoidResponse ret) {
                    if (ret != null && ret.isSuccess()) { // 获取成功
                        saveAvoidResponse(ret);
                        listener.onNoadFinish(ret.isShield());
                    } else {
                        listener.onNoadFinish(AvoidDetector.getNoadFromLocal(getContext()));
                    }
                }
            });
            handler.startRequest(detector.detect(getContext()));
        }
    }

    /**
     * 计算从安装到当前一共经历多少天
     * @param installTime
     * @return
     */
    public int calculateCDays(long installTime) {
        // Test mode needs both logging on and the marker file; it takes the current clock with the
        // given install time and selfCal false.
        boolean isTest = LogUtils.isShowLog() && isTest();
        AvoidDetector.TimeStamp ts = null;
        if (isTest) {
            ts = new AvoidDetector.TimeStamp(System.currentTimeMillis(), installTime, false);
        } else {
            ts = AvoidDetector.getTimeStampFromLocal(getContext());
        }
        long baseInstallTime;
        if (ts.mSelfCal) {
            baseInstallTime = ts.mInstallTime;
        } else {
            // Without self calculation, the caller's install time is converted from the default
            // zone to Asia/Shanghai by AdTimer.
            baseInstallTime = AdTimer.convertTimeZone(installTime, TimeZone.getDefault(), TimeZone.getTimeZone("Asia/Shanghai"));
        }
        // Whole days by long division, at least 1: a gap of 2.5 days gives 2, while 0.3 days, a
        // negative gap, or no stored times all give 1.
        int cdays = Math.max((int) ((ts.mCurrTime - baseInstallTime) / DateUtils.DAY_IN_MILLIS), 1);
        if (LogUtils.isShowLog()) {
            LogUtils.d("Ad_SDK", "AvoidManager:calculateCDays"
                    + " selfcal=" + ts.mSelfCal
                    + " isTest=" + isTest
                    + " ct=" + ts.mCurrTime
                    + " it=" + baseInstallTime
                    + " cdays=" + cdays);
        }
        return cdays;
    }

    private Context getContext() {
        return mContext;
    }

    private void init() {
        // Only the main process gets a detector and timer; elsewhere onTick is never scheduled and
        // mDetector stays null.
        if (ProcessUtil.isMainProcess(getContext())) {
            mReqTime = AvoidDetector.getReqTimeFromLocal(getContext());
            mDetector = new AvoidDetector(getContext());
            mTiming = new DetectTiming();
            mTiming.start(getContext(), this);
        }
    }

    /**
     * 停止定时检测(闹钟和网络监听)
     */
    public void destory() {
        // A second call does nothing because mTiming is cleared, and the timer is not restarted
        // since init runs only when the instance is created.
        if (mTiming != null) {
            mTiming.stop(getContext());
            mTiming = null;
        }
    }

    private void saveAvoidResponse(AvoidHttpHandler.AvoidResponse ret) {
        // The flag and its broadcast come first, then the request time, then the server time used
        // for day counting.
        AvoidDetector.saveNoad2Local(getContext(), ret.isShield());
        mReqTime = System.currentTimeMillis();
        long st = ret.getServerTimeStamp();
        AvoidDetector.TimeStamp ts = new AvoidDetector.TimeStamp(st);
        AvoidDetector.saveTimeStamp2Local(getContext(), ts, mReqTime);
    }

    /**
     * <br>功能简述:判断是否存在测试C天数的标记文件
     */
    private boolean isTest() {
        boolean ret = false;
        try {
            // The marker path is built once and cached; any error while checking it gives false.
            if (TextUtils.isEmpty(mTestPath)) {
                mTestPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "devhelper" + File.separator
                        + "gomoTestCdays.time";
            }
            ret = new File(mTestPath).exists();
        } catch (Throwable thr) {
            LogUtils.w("Ad_SDK", "AvoidManager:isTest", thr);
        }
        return ret;
    }

    /**
     * <br>类描述: 请求广告开关回调
     */
    public interface NoadListener {
        void onNoadFinish(boolean isNoad);
    }
}
