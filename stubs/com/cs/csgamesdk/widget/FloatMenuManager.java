// Stand-in for the CS channel SDK's floating account menu, which can't be had here.
package com.cs.csgamesdk.widget;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cs.csgamesdk.sdk.CSGameSDK;

/**
 * A "Log out" button laid over the activity's content; clicking it logs the channel account out.
 */
public class FloatMenuManager {
    private static final FloatMenuManager INSTANCE = new FloatMenuManager();
    private Button menu;

    public static FloatMenuManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the button once; showing it on another activity moves it there.
     */
    public void showFloatMenu(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (menu != null && menu.getParent() == content) {
            return;
        }
        hideFloatMenu();
        menu = new Button(activity);
        menu.setText("Log out");
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSGameSDK.defaultSDK().logoutFromFloatMenu();
            }
        });
        content.addView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        Log.i("CSGameSDK", "float menu shown on " + activity.getClass().getSimpleName());
    }

    public void hideFloatMenu() {
        if (menu != null && menu.getParent() instanceof ViewGroup) {
            ((ViewGroup) menu.getParent()).removeView(menu);
            Log.i("CSGameSDK", "float menu hidden");
        }
        menu = null;
    }
}
