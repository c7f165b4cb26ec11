package com.dalvolor.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread with a looper, shared by the handlers that must not block the main thread.
 */
public class Daemon {

    private static HandlerThread thread;

    /**
     * Synchronized so concurrent first calls start one thread only; getLooper waits until that
     * thread's looper is ready.
     */
    public static synchronized Looper looper() {
        if (thread == null) {
            thread = new HandlerThread("daemon");
            thread.start();
        }
        return thread.getLooper();
    }
}
