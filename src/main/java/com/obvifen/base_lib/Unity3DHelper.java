package com.obvifen.base_lib;

import android.app.Activity;
import android.util.Log;

/**
 * Keeps the Unity host activity for the helpers.
 */
public class Unity3DHelper {
    private static final String TAG = "Unity3DHelper";

    private static Activity sActivity;

    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity);
        sActivity = activity;
    }
}
