package com.dalnotia.golfshotlibrary.utility;

import android.util.Log;

/**
 * The app's log. i is for information and failures, t for tracing a flow.
 */
public class L {

    private static final String TAG = "GolfshotGPS";

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String message, Throwable throwable) {
        Log.i(TAG, String.valueOf(message), throwable);
    }

    public static void t(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
