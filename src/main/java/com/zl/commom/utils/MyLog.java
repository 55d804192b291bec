package com.zl.commom.utils;

import android.util.Log;

/**
 * App log. Debug lines are written only while isShowLog is on; errors always.
 */
public class MyLog {
    private static final String TAG = "MyLog";

    public static boolean isShowLog = false;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
