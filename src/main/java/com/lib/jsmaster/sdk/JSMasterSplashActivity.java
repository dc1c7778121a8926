/*
 * Abstract splash base that gives JSActivity's splash-before and splash-finish hooks empty bodies,
 * so subclasses override either hook only if needed.
 */
package com.lib.jsmaster.sdk;

import android.content.Context;
import android.os.Bundle;

import com.cs.csgamesdk.activity.JSActivity;

public abstract class JSMasterSplashActivity extends JSActivity {

    @Override
    public void onSplashBefore(Context context, Bundle saveInstanceState) {

    }

    @Override
    public void onSplashFinish() {

    }
}
