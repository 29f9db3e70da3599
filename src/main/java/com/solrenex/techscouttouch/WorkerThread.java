package com.solrenex.techscouttouch;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Background thread that runs posted work one task at a time, in the order it was posted.
 */
public class WorkerThread extends HandlerThread {
    private Handler mHandler;

    public WorkerThread() {
        super("WorkerThread");
    }

    /**
     * Queues the task on this thread. getLooper() waits until the thread has started its looper,
     * so this may be called right after start().
     */
    public synchronized boolean post(Runnable task) {
        if (mHandler == null) {
            mHandler = new Handler(getLooper());
        }
        return mHandler.post(task);
    }
}
