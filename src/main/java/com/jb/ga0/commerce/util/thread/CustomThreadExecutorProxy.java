package com.jb.ga0.commerce.util.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * <br>类描述: SDK的后台线程池
 */
public class CustomThreadExecutorProxy {
    private static CustomThreadExecutorProxy sInstance;
    private final ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "commerce-async");
            thread.setDaemon(true);
            return thread;
        }
    });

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
        mExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }
}
