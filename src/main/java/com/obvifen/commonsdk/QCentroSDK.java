/*
 * Routes the game's SDK requests through one singleton. Channel work (login, logout, quit, pay,
 * role reports, lifecycle) goes to JSMasterSDK. Anti-addiction, pay limit, Webus checks and
 * statistics are POSTed to the common server by requestCommon on a worker thread. initSDK must
 * succeed first: it stores the activity, app id, key and callback, and most methods log and return
 * while mActivity is null. A login stores the master uid and token that requestCommon and the page
 * URLs attach; a logout, by call or from the channel's float menu, clears them. Every result
 * reaches the one callback through send.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.jsmaster.sdk.JSMasterSDK;
import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.obvifen.service.utils.HttpRequestUtil;
import com.obvifen.service.utils.QdJSLinker;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Common SDK facade of the game: login, logout, quit, pay, role reports and lifecycle go to
 * JSMasterSDK; anti-addiction, pay limit, Webus and statistics ask the common server. Every result
 * goes to the ICommonCallback given to initSDK, with the codes below.
 */
public class QCentroSDK {
    private static final String TAG = "QCentroSDK";

    /**
     * These values reach the callback unchanged as its first argument, so changing one changes
     * what the receiver sees.
     */
    public static final int _COMMON_CALLCODE_INIT_SUCCESS = 100;
    public static final int _COMMON_CALLCODE_INIT_FAIL = 101;
    public static final int _COMMON_CALLCODE_SDK_LOGIN_FAIL = 111;
    public static final int _COMMON_CALLCODE_SDK_LOGIN_CANCEL = 113;
    public static final int _COMMON_CALLCODE_SDK_LOGIN_SUCCESS = 115;
    public static final int _COMMON_CALLCODE_SDK_LOGOUT_SUCCESS = 120;
    public static final int _COMMON_CALLCODE_SDK_LOGOUT_FAIL = 121;
    public static final int _COMMON_CALLCODE_SDK_PAY_SUCCESS = 130;
    public static final int _COMMON_CALLCODE_SDK_PAY_FAIL = 131;
    public static final int _COMMON_CALLCODE_SDK_GAME_EXIT = 142;
    public static final int _COMMON_CALLCODE_SDK_GAME_EXIT_CANCEL = 143;
    public static final int _COMMON_CALLCODE_SDK_GAME_EXIT_CONFIRM = 144;
    public static final int _COMMON_CALLCODE_SDK_OPEN_WEBUS = 1200;
    public static final int _COMMON_CALLCODE_SDK_PAY_LIMIT = 4000;
    public static final int _COMMON_CALLCODE_SDK_ANTI_ADDICTION = 5001;

    /** Login cancelled in the channel UI. */
    private static final int JSMASTER_LOGIN_CANCEL = -100101;
    /** The channel logged the user out (its float menu). */
    private static final int JSMASTER_CHANNEL_LOGOUT = -1000103;

    /**
     * Base of every common server request and of the Webus and real-name page URLs. Paths are
     * appended directly, so it has no trailing slash.
     */
    private static final String COMMON_HOST = "http://api.commonsdk.example";

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share
     * one instance.
     */
    private static QCentroSDK instance;

    /**
     * Null until a successful initSDK; isInited and the lifecycle forwards use it as the
     * "initialized" flag.
     */
    private Activity mActivity;
    /**
     * Starts as "" and is set by initSDK. mAppId goes into every common request and every page
     * URL.
     */
    private String mAppId = "";
    private String mAppKey = "";
    /**
     * Set only by a successful initSDK, and send drops results while it is null. That is why the
     * 101 failure calls the argument callback directly.
     */
    private ICommonCallback mCallback;

    /** Master uid and token of the logged-in user; "" when nobody is logged in. */
    private String mUid = "";
    private String mToken = "";

    public static synchronized QCentroSDK getInstance() {
        if (instance == null) {
            instance = new QCentroSDK();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private QCentroSDK() {
    }

    /**
     * Starts JSMasterSDK on the activity; answers 100, or 101 (and does nothing else) when appId
     * is empty.
     */
    public void initSDK(Activity activity, String appId, String appKey, ICommonCallback callback) {
        Log.i(TAG, "initSDK appId:" + appId);
        // The check runs before any field is set. A first failed init leaves the object
        // uninitialized, and a later failed init keeps the earlier successful state.
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "initSDK: empty appId");
            callback.commonCallFunc(_COMMON_CALLCODE_INIT_FAIL, 0, "empty appId", null);
            return;
        }
        mActivity = activity;
        mAppId = appId;
        mAppKey = appKey;
        mCallback = callback;
        // JSMasterSDK is bound to the activity and given its create event before the
        // switch-account listener is registered and 100 is reported.
        JSMasterSDK.getInstance().initGameActivity(activity);
        JSMasterSDK.getInstance().onCreate(activity);
        // The channel's float view can switch accounts or log out without the game asking. This
        // listener turns a switch into the same 115 result that loginSDK gives and a channel
        // logout into 120, so the game hears about both.
        JSMasterSDK.getInstance().setFloatViewSwitchAccountListener(activity, new JSMasterCallBack<JSMasterGotUserInfo>() {
            @Override
            public void onSuccess(JSMasterGotUserInfo userInfo) {
                Log.i(TAG, "switched account");
                onLoginSuccess(userInfo);
            }

            @Override
            public void onFailed(JSMasterErrorInfo errorInfo) {
                Log.i(TAG, "switch account listener: " + errorInfo);
                // Any other failure reaching this listener is only logged and produces no
                // callback.
                if (errorInfo.getCode() == JSMASTER_CHANNEL_LOGOUT) {
                    clearLogin();
                    send(_COMMON_CALLCODE_SDK_LOGOUT_SUCCESS, 0, errorInfo.getMsg(), null);
                }
            }
        });
        // 100 means only that the calls above returned; JSMasterSDK gives no answer of its own
        // here.
        send(_COMMON_CALLCODE_INIT_SUCCESS, 0, "", null);
    }

    /**
     * Channel login; answers 115 with uid, comsdk_token, comsdk_time, sdk_uid, or 113 / 111.
     */
    public void loginSDK() {
        if (!isInited("loginSDK")) {
            return;
        }
        JSMasterSDK.getInstance().login(mActivity, new JSMasterCallBack<JSMasterGotUserInfo>() {
            @Override
            public void onSuccess(JSMasterGotUserInfo userInfo) {
                onLoginSuccess(userInfo);
            }

            @Override
            public void onFailed(JSMasterErrorInfo errorInfo) {
                Log.e(TAG, "login failed: " + errorInfo);
                // Only the channel's cancel code becomes 113; every other failure is 111. p1
                // carries the channel code, so -100101 gives code 113 with p1 -100101.
                int code = errorInfo.getCode() == JSMASTER_LOGIN_CANCEL
                        ? _COMMON_CALLCODE_SDK_LOGIN_CANCEL : _COMMON_CALLCODE_SDK_LOGIN_FAIL;
                send(code, errorInfo.getCode(), errorInfo.getMsg(), null);
            }
        });
    }

    private void onLoginSuccess(JSMasterGotUserInfo userInfo) {
        // textOf turns null into "" so the stored uid and token, and the Bundle values, are never
        // null. These two fields feed requestCommon and the page URLs.
        mUid = textOf(userInfo.getUserId());
        mToken = textOf(userInfo.getToken());
        Log.i(TAG, "login success uid:" + mUid);
        Bundle data = new Bundle();
        data.putString("uid", mUid);
        data.putString("comsdk_token", mToken);
        data.putString("comsdk_time", textOf(userInfo.getTimestamp()));
        data.putString("sdk_uid", textOf(userInfo.getChannelUid()));
        // uid and comsdk_token equal the stored fields, while comsdk_time and sdk_uid only pass
        // through to the game.
        send(_COMMON_CALLCODE_SDK_LOGIN_SUCCESS, 0, "", data);
    }

    /**
     * Channel logout; answers 120 (and forgets the login) or 121.
     */
    public void logoutSDK() {
        if (!isInited("logoutSDK")) {
            return;
        }
        JSMasterSDK.getInstance().logout(mActivity, new JSMasterCallBack<String>() {
            @Override
            public void onSuccess(String msg) {
                Log.i(TAG, "logout success: " + msg);
                // The login is cleared before the callback, so code reacting to 120 already sees
                // no logged-in user.
                clearLogin();
                send(_COMMON_CALLCODE_SDK_LOGOUT_SUCCESS, 0, msg, null);
            }

            @Override
            public void onFailed(JSMasterErrorInfo errorInfo) {
                Log.e(TAG, "logout failed: " + errorInfo);
                send(_COMMON_CALLCODE_SDK_LOGOUT_FAIL, errorInfo.getCode(), errorInfo.getMsg(), null);
            }
        });
    }

    /**
     * Quit: the channel's quit UI answers 142 (quit) or 143 (cancel); without one, 144 asks the
     * game to show its own.
     */
    public void exitSDK() {
        // Without init, or without a channel quit UI, 144 tells the game to show its own
        // confirmation and no JSMasterSDK call is made.
        if (mActivity == null || !JSMasterSDK.getInstance().hadPlatformQuitUI()) {
            send(_COMMON_CALLCODE_SDK_GAME_EXIT_CONFIRM, 0, "", null);
            return;
        }
        JSMasterSDK.getInstance().quit(mActivity, new JSMasterQuitCallBack() {
            @Override
            public void quit() {
                Log.i(TAG, "quit confirmed");
                send(_COMMON_CALLCODE_SDK_GAME_EXIT, 0, "", null);
            }

            @Override
            public void cancel() {
                Log.i(TAG, "quit cancelled");
                send(_COMMON_CALLCODE_SDK_GAME_EXIT_CANCEL, 0, "", null);
            }
        });
    }

    /**
     * The game is quitting: releases JSMasterSDK.
     */
    public void exitGame() {
        if (!isInited("exitGame")) {
            return;
        }
        // mActivity is not cleared, so later calls still pass isInited after the SDK has been
        // destroyed.
        JSMasterSDK.getInstance().destroySDK(mActivity);
    }

    /**
     * Channel pay; answers 130 (data = the SDK's Bundle) or 131 (p1 = error code, p2 = message).
     */
    public void pay(PayData payData) {
        if (!isInited("pay")) {
            return;
        }
        // The role and zone reach the channel twice: in this user info and again on the pay info.
        JSMasterPlatformSubUserInfo userInfo = new JSMasterPlatformSubUserInfo();
        userInfo.setUserName(payData.userName);
        userInfo.setRoleId(payData.roleId);
        userInfo.setRoleName(payData.roleName);
        userInfo.setZoneId(payData.serverId);
        userInfo.setZoneName(payData.serverName);

        // The amount is in whole yuan only, with a fraction that is always .00. The long cast
        // keeps price times amount from overflowing int: 3000000 × 1000 = 3000000000 is past int's
        // maximum of 2147483647.
        JSMasterCpPayInfo payInfo = new JSMasterCpPayInfo();
        // Amount in yuan = price of one item * number of items, whole yuan: price 6, amount 2 -> "12.00".
        payInfo.setAmount(String.format(Locale.US, "%d.00", (long) payData.price * payData.amount));
        payInfo.setProductName(payData.desc);
        // PayData carries no product id; the CP order id stands for the product bought.
        payInfo.setProductId(payData.order);
        // The same CP order id fills both the product id and the order id. The extra string
        // travels with the order.
        payInfo.setCpOrderId(payData.order);
        payInfo.setZoneId(payData.serverId);
        payInfo.setZoneName(payData.serverName);
        payInfo.setExtraData(payData.extra);
        payInfo.setCpUserInfo(userInfo);
        Log.i(TAG, "pay " + payInfo.getAmount() + " order:" + payData.order);
        // On success the SDK's Bundle is forwarded unchanged as the data of 130.
        JSMasterSDK.getInstance().doPayBySDK(mActivity, payInfo, new JSMasterCallBack<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                Log.i(TAG, "pay success");
                send(_COMMON_CALLCODE_SDK_PAY_SUCCESS, 0, "", data);
            }

            @Override
            public void onFailed(JSMasterErrorInfo errorInfo) {
                Log.e(TAG, "pay failed: " + errorInfo);
                send(_COMMON_CALLCODE_SDK_PAY_FAIL, errorInfo.getCode(), errorInfo.getMsg(), null);
            }
        });
    }

    /**
     * Role report: CREATE_ROLE, ROLE_LEVEL_UP and ENTER_SERVER go to JSMasterSDK.submitUserInfo;
     * other actions are not role reports (see sendStatistics).
     */
    public void uploadUserData(UserData userData) {
        if (!isInited("uploadUserData")) {
            return;
        }
        // Only three of the six GAME_ACTION values count as role reports. LOAD_RESOURCE,
        // LOGIN_GAME, SELECT_SERVER and a null type are logged and dropped.
        JSMasterGameAction action;
        if (userData.type == GAME_ACTION.CREATE_ROLE) {
            action = JSMasterGameAction.CREATE_ROLE;
        } else if (userData.type == GAME_ACTION.ROLE_LEVEL_UP) {
            action = JSMasterGameAction.LEVEL_UP;
        } else if (userData.type == GAME_ACTION.ENTER_SERVER) {
            action = JSMasterGameAction.ENTER_SERVER;
        } else {
            Log.e(TAG, "uploadUserData: not a role action " + userData.type);
            return;
        }
        JSMasterPlatformSubUserInfo info = new JSMasterPlatformSubUserInfo();
        info.setUserName(userData.userName);
        info.setRoleId(userData.roleId);
        info.setRoleName(userData.roleName);
        info.setGameLevel(userData.roleLevel);
        info.setZoneId(userData.serverId);
        info.setZoneName(userData.serverName);
        // A null or non-numeric roleCTime is reported as 0, because Long.parseLong throws
        // NumberFormatException for both, for example for "12a".
        long roleCTime = 0;
        try {
            roleCTime = Long.parseLong(userData.roleCTime);
        } catch (NumberFormatException e) {
            Log.e(TAG, "roleCTime is not a number: " + userData.roleCTime);
        }
        info.setRoleCTime(roleCTime);
        JSMasterSDK.getInstance().submitUserInfo(mActivity, action, info);
    }

    /**
     * Asks the common server for the anti-addiction state; answers 5001 with datatocp (the JSON
     * string as received), user_type, gift_qualification.
     */
    public void checkAntiStatus() {
        requestCommon("/common/anti", null, new CommonAnswer() {
            @Override
            public void onAnswer(int code, JSONObject data) {
                // Only code 1 with a data object counts. Any other answer is dropped without a
                // callback, so the game hears nothing on failure.
                if (code != 1 || data == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // optString returns "" for a missing key. A nested JSON value under datatocp
                // arrives as its string form.
                bundle.putString("datatocp", data.optString("datatocp"));
                bundle.putString("user_type", data.optString("user_type"));
                bundle.putString("gift_qualification", data.optString("gift_qualification"));
                send(_COMMON_CALLCODE_SDK_ANTI_ADDICTION, 0, "", bundle);
            }
        });
    }

    /**
     * Asks the common server for the pay limit; answers 4000 with type, pay_msg.
     */
    public void openPayLimit() {
        requestCommon("/common/paylimit", null, new CommonAnswer() {
            @Override
            public void onAnswer(int code, JSONObject data) {
                // Same rule as checkAntiStatus: 4000 is sent only when code is 1 and data is
                // present.
                if (code != 1 || data == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("type", data.optString("type"));
                bundle.putString("pay_msg", data.optString("pay_msg"));
                send(_COMMON_CALLCODE_SDK_PAY_LIMIT, 0, "", bundle);
            }
        });
    }

    /**
     * params["webusAction"]: checkWebusStatus / checkMessageAmount / checkSvipStatus ask the common
     * server and answer 1200; any other action opens the Webus page.
     */
    public void openWebus(Map<String, Object> params) {
        // String.valueOf turns a missing key into "null". That falls through to the page branch
        // and is sent as action=null.
        String webusAction = String.valueOf(params.get("webusAction"));
        Log.i(TAG, "openWebus " + webusAction);
        if ("checkWebusStatus".equals(webusAction)) {
            // Each check gives its server path, the callback_type the game sees and the flag key
            // read from the answer's data.
            checkWebus("/common/webus/status", "checkWebusStatusResult", "show_sup_system");
        } else if ("checkMessageAmount".equals(webusAction)) {
            checkWebus("/common/webus/message", "checkMessageAmountResult", "show_point");
        } else if ("checkSvipStatus".equals(webusAction)) {
            checkWebus("/common/webus/svip", "checkSvipStatusResult", "show_svip");
        } else {
            // Uri.encode escapes each value so an & or = in uid or action cannot break the query.
            // mUid is "" before login.
            openPage(COMMON_HOST + "/webus?appid=" + Uri.encode(mAppId) + "&uid=" + Uri.encode(mUid)
                    + "&action=" + Uri.encode(webusAction));
        }
    }

    /**
     * Answers 1200 with callback_type, code (1 on success, the server's code otherwise) and data
     * (a Bundle with the int flag named dataKey, on success).
     */
    private void checkWebus(String path, final String callbackType, final String dataKey) {
        requestCommon(path, null, new CommonAnswer() {
            @Override
            public void onAnswer(int code, JSONObject data) {
                // Unlike the other checks, 1200 is sent for every answer that arrives. On failure,
                // code holds the server's code and data is an empty Bundle: an answer with code 0
                // gives code 0 and data {}.
                Bundle inner = new Bundle();
                if (code == 1 && data != null) {
                    // optInt with default 0 reads a missing or non-numeric flag as 0.
                    inner.putInt(dataKey, data.optInt(dataKey, 0));
                }
                Bundle bundle = new Bundle();
                bundle.putString("callback_type", callbackType);
                bundle.putInt("code", code);
                bundle.putBundle("data", inner);
                send(_COMMON_CALLCODE_SDK_OPEN_WEBUS, 0, "", bundle);
            }
        });
    }

    /**
     * Opens the real-name page.
     */
    public void openRealView() {
        // Before login the uid parameter is empty.
        openPage(COMMON_HOST + "/realname?appid=" + Uri.encode(mAppId) + "&uid=" + Uri.encode(mUid));
    }

    /**
     * Counts the action (by its enum name) on the common server; the answer is only logged.
     */
    public void sendStatistics(GAME_ACTION action) {
        // The extra keys are merged after appid, uid and token, so "action" is added alongside
        // them.
        Map<String, String> extra = new HashMap<>();
        extra.put("action", action.name());
        requestCommon("/common/statistics", extra, new CommonAnswer() {
            @Override
            public void onAnswer(int code, JSONObject data) {
                Log.i(TAG, "statistics answered " + code + " " + data);
            }
        });
    }

    /**
     * Lifecycle forwards silently do nothing before initSDK; unlike the isInited checks, they log
     * nothing.
     */
    public void onResume() {
        if (mActivity != null) {
            JSMasterSDK.getInstance().onResume(mActivity);
        }
    }

    public void onPause() {
        if (mActivity != null) {
            JSMasterSDK.getInstance().onPause(mActivity);
        }
    }

    public void onStart() {
        if (mActivity != null) {
            JSMasterSDK.getInstance().onStart(mActivity);
        }
    }

    public void onStop() {
        if (mActivity != null) {
            JSMasterSDK.getInstance().onStop(mActivity);
        }
    }

    public void onRestart() {
        if (mActivity != null) {
            JSMasterSDK.getInstance().onRestart(mActivity);
        }
    }

    public void onDestroy() {
        if (mActivity != null) {
            JSMasterSDK.getInstance().onDestroy(mActivity);
        }
    }

    /**
     * Only the intent is passed to JSMasterSDK, not the activity.
     */
    public void onNewIntent(Intent intent) {
        if (mActivity != null) {
            JSMasterSDK.getInstance().onNewIntent(intent);
        }
    }

    /**
     * Answer of the common server, on the UI thread: its code and its "data" object (may be null).
     */
    private interface CommonAnswer {
        /**
         * code is 0 when the server sends none; every caller here treats only 1 as success.
         */
        void onAnswer(int code, JSONObject data);
    }

    /**
     * POSTs {appid, uid, token} (+ extra) to the common server on a worker thread and hands the
     * answer to the UI thread. Failures are only logged.
     */
    private void requestCommon(final String path, Map<String, String> extra, final CommonAnswer answer) {
        // The path names the failed call in the log, as in "/common/anti before initSDK".
        if (!isInited(path)) {
            return;
        }
        // These values are copied on the calling thread. The worker therefore uses the activity,
        // uid and token of this moment, not later changes.
        final Activity activity = mActivity;
        final Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        params.put("uid", mUid);
        params.put("token", mToken);
        if (extra != null) {
            params.putAll(extra);
        }
        // The thread is named after the path, for example "QCentroSDK/common/anti".
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpRequestUtil.doRequest(COMMON_HOST + path, params, 3);
                    Log.i(TAG, path + " answered " + result);
                    // A missing answer, unparsable JSON or a network exception ends here with a
                    // log. The CommonAnswer is never called, so the caller's callback is never
                    // sent.
                    if (result == null) {
                        Log.e(TAG, path + ": no answer");
                        return;
                    }
                    final JSONObject json = new JSONObject(result);
                    // The answer runs on the main thread, where the callback receiver may touch
                    // views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An exception in a handler is caught and logged here, so it
                                // cannot escape into the main thread's loop.
                                answer.onAnswer(json.optInt("code", 0), json.optJSONObject("data"));
                            } catch (Exception e) {
                                Log.e(TAG, path + ": handling the answer failed: " + e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, path + " failed: " + e);
                }
            }
        }, "QCentroSDK" + path).start();
    }

    /**
     * Shows the page full screen in a WebView with JavaScript and the QdJSLinker bridge.
     */
    private void openPage(final String url) {
        if (!isInited("openPage")) {
            return;
        }
        final Activity activity = mActivity;
        Log.i(TAG, "open page " + url);
        // The WebView and dialog are built on the main thread, where Android requires views to be
        // created.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WebView webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());
                // The page's JavaScript can call QdJSLinker's exposed methods through the global
                // name QdJSLinker.
                webView.addJavascriptInterface(new QdJSLinker(activity), "QdJSLinker");
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(webView);
                // The WebView is destroyed when the dialog closes, so each page opens in a new
                // one.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        webView.destroy();
                    }
                });
                webView.loadUrl(url);
                dialog.show();
            }
        });
    }

    /**
     * Every result is logged, even one that is dropped because no callback is set.
     */
    private void send(int code, int p1, String p2, Bundle data) {
        Log.i(TAG, "callback " + code + " " + p1 + " " + p2);
        if (mCallback != null) {
            mCallback.commonCallFunc(code, p1, p2, data);
        }
    }

    private void clearLogin() {
        mUid = "";
        mToken = "";
    }

    /**
     * what is the caller's name in the log, as in "pay before initSDK".
     */
    private boolean isInited(String what) {
        if (mActivity == null) {
            Log.e(TAG, what + " before initSDK");
            return false;
        }
        return true;
    }

    private static String textOf(String s) {
        return s == null ? "" : s;
    }
}
