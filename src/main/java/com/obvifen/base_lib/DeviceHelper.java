package com.obvifen.base_lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * Device helpers: runtime permissions.
 */
public class DeviceHelper {
    private static final String TAG = "DeviceHelper";

    /**
     * Returns the current grant of the permission (PackageManager.PERMISSION_GRANTED or
     * PERMISSION_DENIED); when denied, asks the user for it with the given request code, whose
     * answer arrives in the activity's onRequestPermissionsResult.
     */
    public static int checkPermission(Activity activity, String perm, int requestCode) {
        int grant = ActivityCompat.checkSelfPermission(activity, perm);
        Log.i(TAG, "checkPermission " + perm + " -> " + grant);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{perm}, requestCode);
        }
        return grant;
    }
}
