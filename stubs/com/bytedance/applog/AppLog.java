// Stand-in for ByteDance's AppLog analytics SDK (the real SDK and its servers can't be had here).
package com.bytedance.applog;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Events go to the log (tag "AppLog") and to the configured ILogger; nothing is recorded before init. */
public class AppLog {
    /** True once init has run; ToutiaoSDKUtil reads it before each report. */
    public static boolean b = false;

    private static final Map<String, Object> sHeader = new HashMap<>();
    private static InitConfig sConfig;
    private static int sInitCount;
    private static boolean sEncrypt;
    private static String sDevice = "", sUserUniqueId;

    public static void init(Context context, InitConfig config) {
        sConfig = config;
        sInitCount++;
        sDevice = context.getPackageName() + "/"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        b = true;
        sdkLog("init " + config + " encrypt=" + sEncrypt + " header=" + sHeader);
    }

    public static void setEncryptAndCompress(boolean enable) {
        sEncrypt = enable;
    }

    public static void setHeaderInfo(Map<String, Object> header) {
        sHeader.clear();
        if (header != null) {
            sHeader.putAll(header);
        }
    }

    public static void onResume(Context context) {
        event("launch", params("page", context.getClass().getSimpleName()));
    }

    public static void onPause(Context context) {
        event("terminate", params("page", context.getClass().getSimpleName()));
    }

    /** Install id from the aid, the channel and the init count ("" before init). */
    public static String getIid() {
        return b ? String.valueOf(uuid(sConfig.getAid() + "/" + sConfig.getChannel() + "/" + sInitCount)
                .getMostSignificantBits() & Long.MAX_VALUE) : "";
    }

    /** Device id from the package and ANDROID_ID ("" before init). */
    public static String getOpenUdid() {
        return b ? uuid("udid/" + sDevice).toString().replace("-", "") : "";
    }

    /** User id from the aid and the device ("" before init). */
    public static String getSsid() {
        return b ? uuid("ssid/" + sConfig.getAid() + "/" + sDevice).toString() : "";
    }

    public static void setUserUniqueID(String id) {
        if (b) {
            sdkLog("user_unique_id " + sUserUniqueId + " -> " + id);
            sUserUniqueId = id;
        }
    }

    /** Records one event as "name params"; dropped before init. */
    public static void event(String event, JSONObject params) {
        if (!b) {
            return;
        }
        String line = event + " " + params;
        Log.i("AppLog", line);
        if (sConfig.getLogger() != null) {
            sConfig.getLogger().log(line, null);
        }
    }

    /** Event params from key, value pairs. */
    public static JSONObject params(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                json.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            } catch (JSONException e) {
                Log.e("AppLog", "bad param " + keyValues[i], e);
            }
        }
        return json;
    }

    /** The SDK's own messages reach the ILogger only when the config enables logging. */
    private static void sdkLog(String msg) {
        if (sConfig != null && sConfig.isLogEnable() && sConfig.getLogger() != null) {
            sConfig.getLogger().log(msg, null);
        }
    }

    private static UUID uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }
}
