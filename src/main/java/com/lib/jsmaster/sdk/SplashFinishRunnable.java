/*
 * Adapts a splash activity's onSplashFinish hook to a Runnable, calling it on the held activity
 * each time run executes.
 */
package com.lib.jsmaster.sdk;

class SplashFinishRunnable implements Runnable {
    final JSMasterSplashActivity activity;

    SplashFinishRunnable(JSMasterSplashActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        activity.onSplashFinish();
    }
}
