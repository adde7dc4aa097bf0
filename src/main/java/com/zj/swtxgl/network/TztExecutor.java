/*
 * A lazily created singleton that pairs a cached thread pool with main-looper posting: callers do
 * blocking work in executeOnNetworkIO, then hand results to the UI through runOnUiThread.
 */
package com.zj.swtxgl.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network work on a background pool and posts results to the main thread.
 */
public class TztExecutor {
    private static TztExecutor instance;

    /**
     * A cached pool starts new threads on demand and reuses idle ones, so there is no fixed limit
     * on concurrent requests.
     */
    private final ExecutorService mNetworkIO = Executors.newCachedThreadPool();

    public static synchronized TztExecutor get() {
        if (instance == null) {
            instance = new TztExecutor();
        }
        return instance;
    }

    public void executeOnNetworkIO(Runnable runnable) {
        mNetworkIO.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        // Each call makes a new Handler, but all of them post to the same main-looper queue, so
        // runnables run on the UI thread in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
