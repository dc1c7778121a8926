// Stand-in for TopOn's ATSDK (the real ad SDK and its ad networks can't be had here).
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/** Remembers whether the ad SDK was initialised with an app id and key. */
public class ATSDK {
    private static boolean sDebug;
    private static String sAppId;

    public static void setNetworkLogDebug(boolean debug) {
        sDebug = debug;
    }

    /** An empty app id or key leaves the SDK uninitialised. */
    public static void init(Context context, String appId, String appKey) {
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            sAppId = appId;
        }
        if (sDebug) {
            Log.i("anythink", "init appId=" + appId + " ok=" + isInited());
        }
    }

    /** Whether init succeeded; ads refuse to load before it. */
    public static boolean isInited() {
        return sAppId != null;
    }
}
