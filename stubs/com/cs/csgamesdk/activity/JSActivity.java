// Stand-in for the CS channel SDK's splash activity, which can't be had here.
package com.cs.csgamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Calls onSplashBefore in onCreate, then onSplashFinish once the splash time is over.
 */
public class JSActivity extends Activity {
    /** How long the channel splash stays. */
    public static final long SPLASH_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSplashBefore(this, savedInstanceState);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onSplashFinish();
                }
            }
        }, SPLASH_MILLIS);
    }

    public void onSplashBefore(Context context, Bundle saveInstanceState) {
    }

    public void onSplashFinish() {
    }
}
