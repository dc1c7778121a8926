package com.midevio.master.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midevio.master.entity.user.JSMasterGotUserInfo;

/**
 * The JSMaster float view: a label with the logged-in user's name over the game's content.
 */
public class JSFloatViewManager {
    private static JSFloatViewManager instance;
    private JSMasterGotUserInfo userInfo;
    private TextView floatView;

    public static JSFloatViewManager getInstance() {
        if (instance == null) {
            instance = new JSFloatViewManager();
        }
        return instance;
    }

    public void setCSMasterGotUserInfo(JSMasterGotUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Shows the float view on the activity, or updates its name when it is there already.
     */
    public void showFloatView(Activity activity) {
        if (userInfo == null || activity == null) {
            return;
        }
        if (floatView == null || floatView.getContext() != activity) {
            floatView = new TextView(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        floatView.setText(userInfo.getUserName());
    }
}
