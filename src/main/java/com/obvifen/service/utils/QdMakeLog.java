package com.obvifen.service.utils;

import android.util.Log;

/**
 * Debug log of the service helpers.
 */
public class QdMakeLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
