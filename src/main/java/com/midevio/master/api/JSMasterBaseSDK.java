/*
 * A channel adapter extends this class and fills in the abstract members. configInfo stays empty
 * until initGameActivity stores the activity and copies the keys named by getConfigKeys from
 * assets/sdk.properties. The lifecycle, login and destroy hooks here only log, so a subclass
 * overrides what its channel needs and, after its own login, calls onGotUserInfo to exchange the
 * channel token for a JSMaster user. doPayBySDK records the pay callback and start time in fields
 * that subclasses share, and timeOut compares the clock with such a stored time. Server requests
 * go through JSMasterAsyTask, so their callbacks run on the UI thread.
 */
package com.midevio.master.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.http.JSMasterAsyTask;
import com.midevio.master.http.JSMasterHttp;
import com.midevio.master.utils.ConfigUtil;
import com.midevio.master.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Base of a channel adapter: keeps the game activity, the sdk.properties values of
 * getConfigKeys(), the pending pay callback, and checks channel logins with the JSMaster server.
 */
public abstract class JSMasterBaseSDK {
    /**
     * Pay calls closer together than this are dropped by timeOut.
     */
    private static final long PAY_INTERVAL_MS = 2000;

    /**
     * Null until initGameActivity runs.
     */
    protected Activity mActivity;
    /**
     * Replaced by initGameActivity, so keys from an earlier call never linger.
     */
    protected ConfigInfo configInfo = new ConfigInfo();
    /**
     * Holds only the callback of the latest doPayBySDK call; a second pay overwrites the first
     * before it is answered.
     */
    protected JSMasterCallBack<Bundle> payCallBack;
    /**
     * Milliseconds from System.currentTimeMillis at the latest doPayBySDK, the same clock that
     * timeOut reads.
     */
    protected long startTime;

    /**
     * Must not return null, because initGameActivity loops over the array directly; keys missing
     * from the file are skipped.
     */
    public abstract String[] getConfigKeys();

    public abstract String getChannelName();

    public abstract String getUsername();

    public abstract String getPlatformVersion();

    public abstract void logout(Context context, JSMasterCallBack<String> callBack);

    public abstract void quit(Context context, JSMasterQuitCallBack quitCallBack);

    public abstract void submitUserInfo(Context context, JSMasterGameAction action, JSMasterPlatformSubUserInfo userInfo);

    public abstract void submitUserOnlineTime(Context context, int onlineStep);

    public abstract void submitUserOnlineTime(Context context, int onlineStep, int loginTime);

    /**
     * Keeps the game activity and reads the config from assets/sdk.properties.
     */
    public void initGameActivity(Activity activity) {
        mActivity = activity;
        // Reset before reading, so a failed read leaves an empty map instead of stale values.
        configInfo = new ConfigInfo();
        Properties properties = new Properties();
        try {
            // An IOException from open or load is logged and ends the method, leaving configInfo
            // empty.
            InputStream is = activity.getAssets().open("sdk.properties");
            properties.load(is);
            is.close();
        } catch (IOException e) {
            LogUtil.e("sdk.properties missing: " + e.getMessage());
            return;
        }
        // Only the listed keys are kept, with whitespace trimmed; for example, a line "appId=123
        // " is stored as "123".
        for (String key : getConfigKeys()) {
            String value = properties.getProperty(key);
            if (value != null) {
                configInfo.sdkConfigMap.put(key, value.trim());
            }
        }
    }

    public void onCreate(Context context) {
        LogUtil.i(getChannelName() + " onCreate, version " + getPlatformVersion());
    }

    public void setFloatViewSwitchAccountListener(Context context, JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        LogUtil.i("setFloatViewSwitchAccountListener");
    }

    /**
     * Never calls callBack, so a channel that does not override this gives the game no login
     * result.
     */
    public void login(Context context, JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        LogUtil.i("==========login==========");
    }

    /**
     * Keeps the pay callback and the time of this pay for timeOut.
     */
    public void doPayBySDK(Context context, JSMasterCpPayInfo orderInfo, JSMasterCallBack<Bundle> payCallBack) {
        LogUtil.i("==========doPayBySDK==========" + orderInfo);
        // A subclass that overrides this must call it, or payCallBack and startTime stay unset.
        this.payCallBack = payCallBack;
        startTime = System.currentTimeMillis();
    }

    /**
     * False while less than PAY_INTERVAL_MS has passed since lastTime.
     */
    protected boolean timeOut(long lastTime) {
        // With lastTime 10000 and now 11500 the difference is 1500, below 2000, so the result is
        // false; at 12000 it is true. A lastTime of 0 gives true at once.
        return System.currentTimeMillis() - lastTime >= PAY_INTERVAL_MS;
    }

    public boolean hadPlatformQuitUI() {
        return false;
    }

    public void destroySDK(Context context) {
        LogUtil.i("==========destroySDK==========");
    }

    public void onStart(Context context) {
        LogUtil.i("onStart");
    }

    public void onResume(Context context) {
        LogUtil.i("onResume");
    }

    public void onPause(Context context) {
        LogUtil.i("onPause");
    }

    public void onStop(Context context) {
        LogUtil.i("onStop");
    }

    public void onRestart(Context context) {
        LogUtil.i("onRestart");
    }

    public void onDestroy(Context context) {
        LogUtil.i("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        LogUtil.i("onNewIntent " + intent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("onRequestPermissionsResult " + requestCode);
    }

    /**
     * Asks the JSMaster server to check a channel login (loginResult holds the channel's
     * access_token and timestamp) and answers the JSMaster user; a code other than 1, or a failed
     * request, is onFailed.
     */
    public void onGotUserInfo(Activity activity, String channel, Map<String, String> loginResult, final JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        // The copy keeps the caller's map unchanged; channel and game_id overwrite any entries of
        // the same name.
        Map<String, Object> params = new HashMap<String, Object>(loginResult);
        params.put("channel", channel);
        // Empty text when the manifest meta-data is missing, and it is still sent.
        params.put("game_id", ConfigUtil.getAppgameAppId(activity));
        JSMasterAsyTask.newInstance().doPost(JSMasterHttp.USER_CHECK, params, new JSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt gives 0 for a missing or non-numeric code, so such an answer also
                    // fails, with code 0.
                    if (json.optInt("code") != 1) {
                        callBack.onFailed(new JSMasterErrorInfo(json.optInt("code"), json.optString("msg")));
                        return;
                    }
                    // getJSONObject and getString throw on a missing field, so uid, username,
                    // token, time and channel_uid are required; register defaults to false and
                    // extra to empty text.
                    JSONObject data = json.getJSONObject("data");
                    JSMasterGotUserInfo info = new JSMasterGotUserInfo();
                    info.setUserId(data.getString("uid"));
                    info.setUserName(data.getString("username"));
                    info.setToken(data.getString("token"));
                    info.setTimestamp(data.getString("time"));
                    info.setChannelUid(data.getString("channel_uid"));
                    info.setRegister(data.optBoolean("register"));
                    info.setExtra(data.optString("extra"));
                    callBack.onSuccess(info);
                } catch (JSONException e) {
                    // -1 marks an unreadable answer, not a code sent by the server.
                    callBack.onFailed(new JSMasterErrorInfo(-1, "bad answer: " + response));
                }
            }

            @Override
            public void onCancel() {
                // Reached both when the send throws and when the answer is empty.
                callBack.onFailed(new JSMasterErrorInfo(-1, "network error"));
            }
        });
    }

    /**
     * The values of getConfigKeys() found in sdk.properties; empty when the file is missing.
     */
    public static class ConfigInfo {
        /**
         * Values are the trimmed Strings from the file, even though the type is Object;
         * getSdkConfigMap returns this live map, so a caller's changes show in configInfo.
         */
        private final Map<String, Object> sdkConfigMap = new HashMap<>();

        public Map<String, Object> getSdkConfigMap() {
            return sdkConfigMap;
        }
    }
}
