package com.obvifen.commonsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Common SDK app id and key, read from the application's manifest meta-data.
 */
public class QdPlatInfo {
    private static final String TAG = "QdPlatInfo";

    public static String getCommAppid(Context context) {
        return getMetaData(context, "QD_COMMON_APPID");
    }

    public static String getCommAppkey(Context context) {
        return getMetaData(context, "QD_COMMON_APPKEY");
    }

    /**
     * The value as text (numbers become their decimal text); "" when the key is missing.
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found: " + e.getMessage());
        }
        Log.e(TAG, "missing meta-data " + key);
        return "";
    }
}
