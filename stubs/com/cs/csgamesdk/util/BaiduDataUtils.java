// Stand-in for the CS SDK's Baidu ad-attribution helper (the real Baidu SDK can't be had here).
package com.cs.csgamesdk.util;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/** Logs each attribution event under tag "BaiduDataUtils". */
public class BaiduDataUtils {
    private static final String TAG = "BaiduDataUtils";

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "permissions " + requestCode + " " + Arrays.toString(permissions) + " -> " + Arrays.toString(grantResults));
    }

    public static void onBaiduSdkPay(int amount) {
        Log.i(TAG, "pay amount=" + amount);
    }

    public static void onBaiduSdkCreateRole() {
        Log.i(TAG, "create_role");
    }

    public static void onBaiduSdkUpGrade() {
        Log.i(TAG, "upgrade");
    }
}
