// Stand-in for TopOn's ATRewardVideoAd (the real ad SDK and its ad networks can't be had here).
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

/** A rewarded video for one placement: load fills it, one show plays it through and uses it up. Callbacks go to the main looper. */
public class ATRewardVideoAd {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private ATRewardVideoListener mListener;
    private Map<String, Object> mLocalExtra = new HashMap<>();
    private boolean mReady;

    public ATRewardVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        Log.i("anythink", "entryAdScenario placement=" + placementId + " scenario=" + scenarioId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        mLocalExtra = localExtra == null ? new HashMap<>() : new HashMap<>(localExtra);
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void load() {
        AdError error = !ATSDK.isInited() ? new AdError("1", "SDK not initialised")
                : TextUtils.isEmpty(mPlacementId) ? new AdError("2", "placement id is empty") : null;
        mReady = mReady || error == null;
        post(l -> {
            if (error != null) {
                l.onRewardedVideoAdFailed(error);
            } else {
                l.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        // The ad network that filled the placement: one of three, picked by the placement id.
        ATAdInfo info = new ATAdInfo(1 + Math.floorMod(String.valueOf(mPlacementId).hashCode(), 3), mPlacementId);
        boolean play = mReady && activity != null;
        Log.i("anythink", "show " + info + " ready=" + play + " extra=" + mLocalExtra);
        mReady = mReady && !play;
        post(l -> {
            if (!play) {
                l.onRewardedVideoAdPlayFailed(new AdError("3", "ad is not ready"), info);
                return;
            }
            l.onRewardedVideoAdPlayStart(info);
            l.onRewardedVideoAdPlayEnd(info);
            l.onReward(info);
            l.onRewardedVideoAdClosed(info);
        });
    }

    private interface Call {
        void on(ATRewardVideoListener listener);
    }

    private void post(Call call) {
        mMainHandler.post(() -> {
            if (mListener != null) {
                call.on(mListener);
            }
        });
    }
}
