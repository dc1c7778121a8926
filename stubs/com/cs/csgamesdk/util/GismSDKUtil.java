// Stand-in for the CS SDK's Gism (UC) ad-attribution helper (the real Gism SDK can't be had here).
package com.cs.csgamesdk.util;

import android.util.Log;

/** Logs each attribution event under tag "GismSDKUtil". */
public class GismSDKUtil {
    private static final String TAG = "GismSDKUtil";

    public static void logPayment(int amount) {
        Log.i(TAG, "payment amount=" + amount);
    }

    public static void logCreateRole() {
        Log.i(TAG, "create_role");
    }

    public static void logLevelUp(int level) {
        Log.i(TAG, "level_up level=" + level);
    }

    public static void onExitApp() {
        Log.i(TAG, "exit_app");
    }
}
