package com.dalvolor.utils;

/**
 * The app's log, written to Android's log.
 */
public class Log {

    private static final String TAG = "xiaokanba";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", since Android's log rejects null.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
