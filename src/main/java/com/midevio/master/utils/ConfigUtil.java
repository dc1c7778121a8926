package com.midevio.master.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ConfigUtil {
    private static final String APPGAME_APPID = "APPGAME_APPID";

    /**
     * The game's app id from the manifest meta-data APPGAME_APPID, as text; "" when it is missing.
     */
    public static String getAppgameAppId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData == null ? null : appInfo.metaData.get(APPGAME_APPID);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
