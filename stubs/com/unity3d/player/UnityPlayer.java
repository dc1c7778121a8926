// Stand-in for the Unity engine's UnityPlayer (the real engine can't run here).
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/** The view the engine renders into; messages to the game are written to the log under tag "Unity". */
public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Sends msg to method of the game object obj; here it lands in the log as "obj.method msg". */
    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + " " + msg);
    }
}
