/*
 * Provides one process-wide background HandlerThread named "commerce-async", started in the
 * constructor.
 */
package com.jb.ga0.commerce.util.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * <br>类描述: SDK的后台线程
 */
public class CustomThreadExecutorProxy {
    private static CustomThreadExecutorProxy sInstance;
    private final Handler mAsyncHandler;

    private CustomThreadExecutorProxy() {
        HandlerThread thread = new HandlerThread("commerce-async");
        thread.start();
        mAsyncHandler = new Handler(thread.getLooper());
    }

    public static synchronized CustomThreadExecutorProxy getInstance() {
        if (sInstance == null) {
            sInstance = new CustomThreadExecutorProxy();
        }
        return sInstance;
    }

    /**
     * delay毫秒后在后台线程执行
     */
    public void runOnAsyncThread(Runnable task, long delay) {
        // All tasks share this one looper, so they run one at a time, each at its delay, and a
        // slow task holds back every later one.
        mAsyncHandler.postDelayed(task, delay);
    }
}
