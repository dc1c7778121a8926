// Stand-in for the Unity engine's UnityPlayerActivity (the real engine can't run here).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/** Hosts the UnityPlayer view as the whole content of the activity. */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
