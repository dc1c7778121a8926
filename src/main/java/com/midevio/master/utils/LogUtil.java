package com.midevio.master.utils;

import android.util.Log;

/**
 * The one logger of the JSMaster framework and the channel code; the one-argument forms log
 * under the tag "JSMaster".
 */
public class LogUtil {
    private static final String TAG = "JSMaster";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
