// Stand-in for the CS SDK's Kuaishou ad-attribution helper (the real Kuaishou SDK can't be had here).
package com.cs.csgamesdk.util;

import android.util.Log;

/** Logs each attribution event under tag "KuaishouSDKUtil". */
public class KuaishouSDKUtil {
    private static final String TAG = "KuaishouSDKUtil";

    public static void logCreateRole(String roleName) {
        Log.i(TAG, "create_role name=" + roleName);
    }

    public static void logLevelUp(int level) {
        Log.i(TAG, "level_up level=" + level);
    }
}
