// Stand-in for the CS ad-attribution TrackingEntry (the real tracking service can't be reached here).
package com.cs.tracking;

import android.content.Context;
import android.util.Log;

/** Logs each custom event under tag "TrackingEntry". */
public class TrackingEntry {
    private static TrackingEntry sInstance;

    public static synchronized TrackingEntry getInstance() {
        if (sInstance == null) {
            sInstance = new TrackingEntry();
        }
        return sInstance;
    }

    public void trackCustomEvent(Context context, String event, String value, String extra) {
        Log.i("TrackingEntry", event + " value=" + value + " extra=" + extra
                + " app=" + (context == null ? "?" : context.getPackageName()));
    }
}
