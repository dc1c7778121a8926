/*
 * Adapts the CSGameSDK platform login, payment and reporting calls to the JSMasterBaseSDK
 * interface, and adds a rewarded-video path that treats watching an ad as a purchase. Login stores
 * the platform user id, name and access token, which channelPay, the ad-order request and the ad
 * reports read later, so payment and reporting need a finished login first. A payment either goes
 * straight to CSGameSDK.doPay or, when the order's terminal id is "ad" and topon_openAd is "true",
 * creates a server ad order, loads and shows an ATRewardVideoAd and posts start, finished and
 * error events to JSMasterHttp.AD_REPORT. Role events from submitUserInfo feed the platform's role
 * and timer reports and several analytics helpers. The static TTInited flag is set by level checks
 * against the "grade" config and cleared on login, logout and platform logout, and it decides
 * whether ToutiaoSDKUtil gets charge and level events.
 */
package com.lib.jsmaster.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.cs.csgamesdk.entity.CSGamePayInfo;
import com.cs.csgamesdk.entity.Entrydata;
import com.cs.csgamesdk.entity.GameParams;
import com.cs.csgamesdk.http.response.LoginResponse;
import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.ui.AccountManagerFragment;
import com.cs.csgamesdk.util.BaiduDataUtils;
import com.cs.csgamesdk.util.DevicesUtil;
import com.cs.csgamesdk.util.GismSDKUtil;
import com.cs.csgamesdk.util.KuaishouSDKUtil;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.ToutiaoSDKUtil;
import com.cs.csgamesdk.util.UniqueIDUtil;
import com.cs.csgamesdk.widget.FloatMenuManager;
import com.midevio.master.api.JSMasterBaseSDK;
import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterAdOrderInfo;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.pay.JSMasterGotAdPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.http.JSMasterAsyTask;
import com.midevio.master.http.JSMasterGotAdOrderNewTask;
import com.midevio.master.http.JSMasterHttp;
import com.midevio.master.utils.CSHttpUtil;
import com.midevio.master.utils.ConfigUtil;
import com.midevio.master.utils.JSPermissionUtil;
import com.midevio.master.utils.LogUtil;
import com.midevio.master.utils.NetworkUtil;
import com.midevio.master.widget.JSFloatViewManager;
import com.midevio.master.widget.JSMasterWebviewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSMasterSDK extends JSMasterBaseSDK {
    /**
     * Lazily created by getInstance; the constructor is public, so only callers that go through
     * getInstance share this instance.
     */
    private static JSMasterSDK masterSDK;
    private static final String TAG_AD2 = "yd_csj_ad";
    /**
     * Returned by getChannelName and sent as channel_code in ad orders and ad reports.
     */
    private final String CHANNEL_NAME = "93wgames";
    /**
     * Activity given to initGameActivity; platform init, pay, role reports and h5pay use it, while
     * other calls here use the inherited mActivity.
     */
    private Activity sdkActivity;
    /**
     * Platform user id from the login response, sent with channel payments, ad orders and the ad's
     * local extras; null until a login succeeds.
     */
    private String mUserId;
    /**
     * Username from the platform login response; the analytics branches in channelPay and
     * submitUserInfo skip their reporting while it is empty.
     */
    private String username_93;
    /**
     * Name from the master user info, replaced by a non-empty oldUsername from its extra JSON;
     * h5pay puts it in its URL and JSON.
     */
    private String userName;
    /**
     * Static channel read in onCreate; initToutiao falls back to "csgame_test" when it is empty.
     */
    private static String channel;
    /**
     * Access token from the last platform login, sent with ad-order requests and ad reports.
     */
    private String accessToken;
    /**
     * Static and shared by all instances: true once initToutiao has run or ENTER_SERVER saw no
     * grade config, and it gates the ToutiaoSDKUtil charge and roleUpdate calls. Login results,
     * logout and platform logout reset it.
     */
    private static boolean TTInited = false;
    /**
     * Parsed in onCreate from the "switchpay" config value.
     */
    private static boolean switchPay = false;
    /**
     * Set by setFloatViewSwitchAccountListener; the platform logout listener fails it with
     * -1000103 when it is non-null.
     */
    private JSMasterCallBack<JSMasterGotUserInfo> switchCallBack;
    /**
     * Taken from the master user info's register flag on each successful login.
     */
    private boolean isRegister = false;
    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static JSMasterSDK getInstance() {
        if (masterSDK == null) {
            synchronized (JSMasterSDK.class) {
                if (masterSDK == null) {
                    masterSDK = new JSMasterSDK();
                }
            }
        }
        return masterSDK;
    }

    public JSMasterSDK() {
    }

    @Override
    public String[] getConfigKeys() {
        return new String[]{"gameName", "appName","gameId","grade","switchpay","sdkPayReportOpen","sdk_special_report_open","sdk_red_bag_open","topon_openAd","topon_appid","topon_appkey","topon_scenarioId","TopOnPlacementID"};
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public String getUsername() {
        return username_93;
    }

    @Override
    public String getPlatformVersion() {
        return "v2.1.2";
    }

    @Override
    public void initGameActivity(Activity activity) {
        super.initGameActivity(activity);
        LogUtil.d("当前游戏权限由SDK申请：" + JSPermissionUtil.isOpenAccredit);
        this.sdkActivity = activity;
        initCSJAdConfig(activity);
        GameParams params = new GameParams();
        params.setGameId((String) configInfo.getSdkConfigMap().get("gameId"));
        params.setGame((String) configInfo.getSdkConfigMap().get("gameName"));
        Log.e("tag", "gameid:" + configInfo.getSdkConfigMap().get("gameId"));
        params.setReferer("");
        //是否需要上报充值
        if (!TextUtils.isEmpty((String) configInfo.getSdkConfigMap().get("sdkPayReportOpen")) && "1".equals(configInfo.getSdkConfigMap().get("sdkPayReportOpen"))) {
            params.setSdk_pay_report_open(true);
        }
        if (!TextUtils.isEmpty((String) configInfo.getSdkConfigMap().get("sdk_special_report_open")) && "1".equals(configInfo.getSdkConfigMap().get("sdk_special_report_open"))) {
            params.setSdk_special_report_open(true);
        }
        //红包开关
        if (!TextUtils.isEmpty((String) configInfo.getSdkConfigMap().get("sdk_red_bag_open")) && "1".equals(configInfo.getSdkConfigMap().get("sdk_red_bag_open"))) {
            params.setSdk_red_bag_open(true);
        }
        CSGameSDK.defaultSDK().init(activity, params);
        CSGameSDK.defaultSDK().dataActive(activity);
        // A logout started from the platform's own UI closes the ToutiaoSDKUtil switch, clears
        // TTInited and, when a switch-account callback exists, fails it so the game drops the
        // session.
        CSGameSDK.defaultSDK().setOnLogoutListener(new CSGameSDK.LogoutListener() {
            @Override
            public void onLogout() {
                TTInited = false;
                ToutiaoSDKUtil.openTTSwitch(false);
                if (switchCallBack != null) {
                    switchCallBack.onFailed(new JSMasterErrorInfo(-1000103, "用户失效"));
                    Log.e("tag", "退出账号");
                }
            }
        });
    }

    /**
     * Initialises ATSDK only when the config map is non-empty, topon_openAd is exactly "true" and
     * both topon_appid and topon_appkey are non-empty. Any other case returns without
     * initialising, and exceptions from the ad SDK are printed and swallowed so game start-up
     * continues.
     */
    private void initCSJAdConfig(Activity activity) {
        if (configInfo.getSdkConfigMap().isEmpty()) {
            LogUtil.i("缺少sdk.properties文件");
            return;
        }
        if (configInfo.getSdkConfigMap().get("topon_openAd") != null && "true".equals(configInfo.getSdkConfigMap().get("topon_openAd"))) {
            try {
                LogUtil.e("init topon_appid = " + configInfo.getSdkConfigMap().get("topon_appid") + " appName = " + DevicesUtil.getAppName(mActivity));
                if (TextUtils.isEmpty((String) configInfo.getSdkConfigMap().get("topon_appid")) || TextUtils.isEmpty((String) configInfo.getSdkConfigMap().get("topon_appkey"))) {
                    return;
                }
                String appId = (String) configInfo.getSdkConfigMap().get("topon_appid");
                String appKey = (String) configInfo.getSdkConfigMap().get("topon_appkey");
                // Network debug logging of the ad SDK is turned on for every build.
                ATSDK.setNetworkLogDebug(true);
                ATSDK.init(activity, appId, appKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        channel = CSGameSDK.defaultSDK().getChannel(mActivity);
        try {
            // Boolean.valueOf gives true only for "true" in any letter case and false for null or
            // other text; the catch covers a non-String config value failing the cast.
            switchPay = Boolean.valueOf((String) configInfo.getSdkConfigMap().get("switchpay"));
        } catch (Exception e) {
            switchPay = false;
        }
        SharedPreferenceUtil.savePreference(context, "JSUNIQUEID", UniqueIDUtil.getUniqueId(context));
    }

    @Override
    public void setFloatViewSwitchAccountListener(Context context, JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        super.setFloatViewSwitchAccountListener(context, callBack);
        this.switchCallBack = callBack;
    }

    @Override
    public void login(final Context context, final JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        super.login(context, callBack);
        CSGameSDK.defaultSDK().login(context, new CSCallback<LoginResponse>() {
            @Override
            public void onSuccess(int statusCode, LoginResponse data) {
                LogUtil.d("93 login success");
                // Stored before the exchange so channelPay and the ad-order request can use them;
                // they stay set even when the exchange fails.
                username_93 = data.getData().getUsername();
                accessToken = data.getData().getAccess_token();
                Map<String, String> loginResult = new HashMap<>();
                loginResult.put("access_token", data.getData().getAccess_token());
                loginResult.put("timestamp", data.getData().getTimestamp());
                onGotUserInfo(sdkActivity, getChannelName(), loginResult, new JSMasterCallBack<JSMasterGotUserInfo>() {
                    @Override
                    public void onSuccess(JSMasterGotUserInfo csMasterGotUserInfo) {
                        Log.e("tag", "Get user information success");
                        TTInited = false;
                        userName = csMasterGotUserInfo.getUserName();
                        // The user id comes from the platform response, not from the master user
                        // info.
                        mUserId = data.getData().getUser_id();
                        String extra = csMasterGotUserInfo.getExtra();
                        isRegister = csMasterGotUserInfo.getRegister();
                        // A non-empty oldUsername in the extra JSON overrides both the local
                        // userName and the name handed to the game, so extra {"oldUsername":"a1"}
                        // makes the game see a1. Bad JSON is printed and the server name is kept.
                        if (!TextUtils.isEmpty(extra)) {
                            try {
                                JSONObject jsonObject = new JSONObject(extra);
                                if (jsonObject.has("oldUsername") && !TextUtils.isEmpty(jsonObject.getString("oldUsername"))) {
                                    userName = jsonObject.getString("oldUsername");
                                    csMasterGotUserInfo.setUserName(jsonObject.getString("oldUsername"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The float view gets the final user info, with any oldUsername applied,
                        // before the game callback runs; checkLogin runs last.
                        JSFloatViewManager.getInstance().setCSMasterGotUserInfo(csMasterGotUserInfo);
                        JSFloatViewManager.getInstance().showFloatView(mActivity);
                        callBack.onSuccess(csMasterGotUserInfo);
                        CSGameSDK.defaultSDK().checkLogin();
                    }

                    @Override
                    public void onFailed(JSMasterErrorInfo masterErrorInfo) {
                        Log.e("tag", "Get user information faile");
                        TTInited = false;
                        callBack.onFailed(masterErrorInfo);
                    }
                });
            }

            @Override
            public void onFailure() {
                Log.e("tag", "login cancel");
                TTInited = false;
                callBack.onFailed(new JSMasterErrorInfo(-100101, "登陆取消"));
            }
        });
    }


    @Override
    public void doPayBySDK(Context context, JSMasterCpPayInfo orderInfo, JSMasterCallBack<Bundle> payCallBack) {
        // On this early return super.doPayBySDK is skipped and payCallBack receives no result.
        if (!timeOut(startTime)) {//防止支付操作频繁
            Log.e("mengwan libMaster", "支付操作频繁");
            return;
        }
        // The ad flow reports through payCallBack, a field this class inherits, not through the
        // argument.
        super.doPayBySDK(context, orderInfo, payCallBack);
        Log.e("TerminalId", "++++++++++++++++++++TerminalId=" + orderInfo.getTerminalId());
        boolean isAd = false;
        if (!TextUtils.isEmpty(orderInfo.getTerminalId())) {
            if (orderInfo.getTerminalId().equals("ad"))
                isAd = true;//广告入口付费
        }
        boolean channelAdisOpen = false; //渠道广告开关
        if (configInfo.getSdkConfigMap().get("topon_openAd") != null && "true".equals((String) configInfo.getSdkConfigMap().get("topon_openAd"))) {
            channelAdisOpen = true;
        }
        if (isAd && channelAdisOpen) {

            String rewardVideoAdId = (String) configInfo.getSdkConfigMap().get("TopOnPlacementID");

            // channelAdisOpen is always true here, so the needWatchAd guard inside
            // doCSJWatchAdVideo never stops this call.
            doCSJWatchAdVideo(context, channelAdisOpen, rewardVideoAdId, orderInfo);
        } else {
            channelPay(orderInfo, payCallBack);
        }
    }

    /**
     * Maps the game's order onto a CSGamePayInfo, using the platform name and id from login and
     * the game name and id from config, then calls CSGameSDK.doPay on sdkActivity. Success reports
     * a null Bundle to the game before the analytics calls run, and failure reports -100201.
     */
    private void channelPay(JSMasterCpPayInfo payInfo, JSMasterCallBack<Bundle> payCallBack) {
        String total_fee = payInfo.getAmount();
        final String body = payInfo.getProductName();
        final String userId = mUserId;
        final String server = payInfo.getZoneId();
        String game = (String) configInfo.getSdkConfigMap().get("gameName");
        String gameID = (String) configInfo.getSdkConfigMap().get("gameId");
        String extra_info = payInfo.getExtraData();
        Log.e("tag", "  server" + server + "extra_info:" + extra_info);
        CSGamePayInfo gamePayInfo = new CSGamePayInfo();
        gamePayInfo.setTotal_fee(total_fee);
        gamePayInfo.setBody(body);
        gamePayInfo.setUsername(username_93);
        gamePayInfo.setUserId(userId);
        gamePayInfo.setServer(server);
        gamePayInfo.setGame(game);
        gamePayInfo.setGameID(gameID);
        gamePayInfo.setServer_name(payInfo.getZoneName());
        gamePayInfo.setExtra_info(extra_info);
        gamePayInfo.setRoleName(payInfo.getCpUserInfo().getRoleName());
        gamePayInfo.setRoleId(payInfo.getCpUserInfo().getRoleId());
        CSGameSDK.defaultSDK().doPay(sdkActivity, gamePayInfo, new CSCallback<Integer>() {
            public void onSuccess(int data, Integer integer) {
                payCallBack.onSuccess(null);
                Log.e("pay", "payStatus" + data + "payMoney:" + integer);
                // Analytics need a logged-in platform name plus a non-empty product name and zone.
                // The amount's dot is removed before parsing, so "6.00" becomes 600, which goes to
                // GismSDKUtil, BaiduDataUtils and, once TTInited is set, ToutiaoSDKUtil.charge.
                if (!TextUtils.isEmpty(username_93) && !TextUtils.isEmpty(body) && !TextUtils.isEmpty(server)) {
                    String money = total_fee.replace(".", "");
                    GismSDKUtil.logPayment(Integer.parseInt(money));
                    BaiduDataUtils.onBaiduSdkPay(Integer.parseInt(money));
                    if (TTInited) {
                        Log.e("pay", "----------------------initToutiao------------------" + money);
                        ToutiaoSDKUtil.charge(Integer.parseInt(money));
                    }
                } else {
                    Log.e("tag", "统计数据发送失败");
                }
            }

            public void onFailure() {
                Log.e("pay", "payFail");
                payCallBack.onFailed(new JSMasterErrorInfo(-100201, "支付失败"));
            }
        });
    }

    /**
     * Opens JSMasterWebviewActivity with a pay URL built from JSMasterHttp.URL_OFFICIAL and the
     * query values joined as given, tags it with channel "yyb", and adds the same order fields as
     * a JSON string in the "param" extra. A JSONException is printed and no activity is started.
     */
    private void h5pay(JSMasterCpPayInfo payInfo) {
        try {
            String paramUrl = JSMasterHttp.URL_OFFICIAL + "username=" + userName + "&amount=" + payInfo.getAmount() + "&gid=" + ConfigUtil.getAppgameAppId(sdkActivity) +
                    "&_server=" + payInfo.getZoneId() + "&union=1&extra_info=" + payInfo.getExtraData()+"&cp=yyb";
            Log.e("mengwan libMaster", "url:" + paramUrl);
            Intent intent = new Intent(sdkActivity, JSMasterWebviewActivity.class);
            intent.putExtra("url", paramUrl);
            intent.putExtra("channel", "yyb");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userName", userName);
            jsonObject.put("amount", payInfo.getAmount());
            jsonObject.put("zoneId", payInfo.getZoneId());
            jsonObject.put("extra_info", payInfo.getExtraData());
            intent.putExtra("param", jsonObject.toString());
            sdkActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Online-time reports are not forwarded to the platform; both overloads do nothing.
     */
    @Override
    public void submitUserOnlineTime(Context context, int onlineStep) {

    }

    @Override
    public void submitUserOnlineTime(Context context, int onlineStep, int loginTime) {

    }

    @Override
    public void submitUserInfo(Context context, JSMasterGameAction action, final JSMasterPlatformSubUserInfo userInfo) {
        LogUtil.i("==========submitUserInfo==========" + action);
        // The last non-empty zone id is kept in preferences under "js_zone_id".
        if (!TextUtils.isEmpty(userInfo.getZoneId())) {
            SharedPreferenceUtil.savePreference(context, "js_zone_id", userInfo.getZoneId());
        }

        if (action == JSMasterGameAction.CREATE_ROLE || action == JSMasterGameAction.ENTER_SERVER || action == JSMasterGameAction.LEVEL_UP) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // reportType ends up as "create", "enter" or "levelup"; the outer condition
                    // rules out the empty default.
                    String reportType = "";
                    if (action == JSMasterGameAction.CREATE_ROLE) {
                        reportType = "create";
                    } else if (action == JSMasterGameAction.ENTER_SERVER) {
                        reportType = "enter";
                    } else if (action == JSMasterGameAction.LEVEL_UP) {
                        reportType = "levelup";
                    }
                    CSGameSDK.defaultSDK().reportRole(sdkActivity,
                            new Entrydata(reportType,
                                    userInfo.getRoleId(),
                                    userInfo.getRoleName(),
                                    userInfo.getGameLevel(),
                                    userInfo.getVipLevel(),
                                    "" + userInfo.getPower(),
                                    userInfo.getFirstRechargeAmount(),
                                    userInfo.getTotalRechargeAmount(),
                                    userInfo.getZoneId(),
                                    userInfo.getZoneName(),
                                    "" + userInfo.getRoleCTime(),
                                    userInfo.getCpSign(),
                                    "" + userInfo.getCpTimestamp()));
                }
            });
        }
        if (action == JSMasterGameAction.ENTER_SERVER) {
            // Entering a server also marks the player online with the platform.
            CSGameSDK.defaultSDK().gameOnline(context, true);
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CSGameSDK.defaultSDK().enterdataTimer(sdkActivity,
                        new Entrydata("",
                                userInfo.getRoleId(),
                                userInfo.getRoleName(),
                                userInfo.getGameLevel(),
                                userInfo.getVipLevel(),
                                "" + userInfo.getPower(),
                                userInfo.getFirstRechargeAmount(),
                                userInfo.getTotalRechargeAmount(),
                                userInfo.getZoneId(),
                                userInfo.getZoneName(),
                                "" + userInfo.getRoleCTime(),
                                userInfo.getCpSign(),
                                "" + userInfo.getCpTimestamp()
                        ));
            }
        });

        // getGameLevel must be a decimal integer string in the LEVEL_UP and graded ENTER_SERVER
        // branches, because it is parsed with Integer.parseInt or Integer.valueOf.
        if (!TextUtils.isEmpty(username_93) && !TextUtils.isEmpty(userInfo.getZoneId())) {
            if (action == JSMasterGameAction.CREATE_ROLE) {
                ToutiaoSDKUtil.createRole(userInfo.getRoleId());
                GismSDKUtil.logCreateRole();
                BaiduDataUtils.onBaiduSdkCreateRole();
                KuaishouSDKUtil.logCreateRole(userInfo.getRoleName());
            } else if (action == JSMasterGameAction.LEVEL_UP) {
                GismSDKUtil.logLevelUp(Integer.parseInt(userInfo.getGameLevel()));
                KuaishouSDKUtil.logLevelUp(Integer.parseInt(userInfo.getGameLevel()));
                BaiduDataUtils.onBaiduSdkUpGrade();
                Log.e("mengwan libMaster", "grade:" + userInfo.getGameLevel());
                // With grade "10": level 9 sets TTInited false, level 10 runs initToutiao and
                // createRole, and level 12 runs initToutiao (a no-op once TTInited is true) and
                // then roleUpdate. Without a grade, createRole fires at level 1 and TTInited is
                // left as it was.
                String grade = (String) configInfo.getSdkConfigMap().get("grade");
                if (!TextUtils.isEmpty(grade)) {
                    if (Integer.valueOf(userInfo.getGameLevel()) >= Integer.valueOf(grade)) {
                        initToutiao();
                        // intValue() compares the numbers themselves; == on the two Integer
                        // objects would compare identity.
                        if (Integer.valueOf(userInfo.getGameLevel()).intValue() == Integer.valueOf(grade).intValue()) {
                            ToutiaoSDKUtil.createRole(userInfo.getRoleId());
                        }
                    } else {
                        TTInited = false;
                    }
                } else {
                    if (Integer.valueOf(userInfo.getGameLevel()) == 1) {
                        ToutiaoSDKUtil.createRole(userInfo.getRoleId());
                    }
                }
                if (TTInited) {
                    ToutiaoSDKUtil.roleUpdate(Integer.valueOf(userInfo.getGameLevel()));
                }
            } else if (action == JSMasterGameAction.ENTER_SERVER) {
                // On server entry, a grade at or below the role level initialises ToutiaoSDKUtil,
                // a higher grade clears TTInited, and no grade sets TTInited to true without
                // calling initToutiao.
                String grade = (String) configInfo.getSdkConfigMap().get("grade");
                if (!TextUtils.isEmpty(grade)) {
                    if (Integer.valueOf(userInfo.getGameLevel()) >= Integer.valueOf(grade)) {
                        initToutiao();
                    } else {
                        TTInited = false;
                    }
                } else {
                    TTInited = true;
                }
            }
        } else {
            Log.e("tag", "统计提交活跃数据失败");
        }
    }


    @Override
    public void destroySDK(Context context) {
        super.destroySDK(context);
        FloatMenuManager.getInstance().hideFloatMenu();
        GismSDKUtil.onExitApp();
    }

    @Override
    public boolean hadPlatformQuitUI() {
        return true;
    }

    @Override
    public void logout(Context context, JSMasterCallBack<String> callBack) {
        LogUtil.i("==========logout==========");
        CSGameSDK.defaultSDK().logout(context, new AccountManagerFragment.AccountManagerListener() {
            @Override
            public void onLogoutListener() {
                TTInited = false;
                ToutiaoSDKUtil.openTTSwitch(false);
                callBack.onSuccess("注销成功");
            }
        });
    }

    /**
     * Idempotent while TTInited is true: the first call initialises ToutiaoSDKUtil with the
     * platform channel, or with "csgame_test" when the channel is empty, and then sets the flag.
     */
    private void initToutiao() {
        if (!TTInited) {
            if (!TextUtils.isEmpty(channel)) {
                ToutiaoSDKUtil.initToutiao(mActivity, channel);
                TTInited = true;
            } else {
                ToutiaoSDKUtil.initToutiao(mActivity, "csgame_test");
                TTInited = true;
            }
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        CSGameSDK.defaultSDK().onResume(context);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        CSGameSDK.defaultSDK().onPause(context);
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        CSGameSDK.defaultSDK().onDestroy(context);
    }

    @Override
    public void quit(Context context, final JSMasterQuitCallBack quitCallBack) {
        LogUtil.i("==========quit==========");
        CSGameSDK.defaultSDK().quit(context, new CSCallback<String>() {
            @Override
            public void onSuccess(int i, String s) {
                quitCallBack.quit();
            }

            @Override
            public void onFailure() {
                quitCallBack.cancel();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        BaiduDataUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    /**
     * First step of the ad purchase: checks the flag and placement id, builds a
     * JSMasterAdOrderInfo from the game's order and config, and asks the server for an ad order.
     * On success the order and reply are stored for the ad listener and the video is loaded; a
     * missing placement id or a failed request gives payCallBack -100201.
     */
    private void doCSJWatchAdVideo(Context context, boolean needWatchAd, String csjWatchAdId, final JSMasterCpPayInfo payInfo) {
        LogUtil.e("channelAdisOpen：" + needWatchAd + " rewardVideoAdId:" + csjWatchAdId);
        if (!needWatchAd) {
            Log.e(TAG_AD2, "未开启广告观看配置");
            return;
        }
        if (TextUtils.isEmpty(csjWatchAdId)) {
            Log.e(TAG_AD2, "视频广告参数未配置完整");
            if (payCallBack != null) {
                payCallBack.onFailed(new JSMasterErrorInfo(-100201, "支付失败"));
            }
            return;
        }
        final String gid = ConfigUtil.getAppgameAppId(context);
        Log.e("mengwan libMaster","payinfo="+payInfo.toString());
        JSMasterAdOrderInfo adPayInfo = new JSMasterAdOrderInfo();
        adPayInfo.setUserId(mUserId);
        // Prefixing "" turns a null value into the text "null" instead of passing null, and turns
        // non-String values into text.
        adPayInfo.setUsername("" + payInfo.getCpUserInfo().getUserName());
        adPayInfo.setMoney("" + payInfo.getAmount());
        adPayInfo.setProductId("" + payInfo.getProductId());
        adPayInfo.setExtra_info("" + payInfo.getExtraData());
        adPayInfo.set_server_id("" + payInfo.getZoneId());
        adPayInfo.set_server_name("" + payInfo.getZoneName());
        adPayInfo.setRole_id("" + payInfo.getCpUserInfo().getRoleId());
        adPayInfo.setAd_channel("topon");
        adPayInfo.setChannel_code("" + getChannelName());
        // game_id and gid both carry the same app game id from ConfigUtil.
        adPayInfo.setGame_id("" + gid);
        adPayInfo.setGid("" + ConfigUtil.getAppgameAppId(context));
        adPayInfo.setRole_name(payInfo.getCpUserInfo().getRoleName());
        Log.e("pay", "username:" + adPayInfo.toString());
        onGotOrderInfoOfAdPay(context, adPayInfo, new JSMasterCallBack<JSMasterGotAdPayInfo>() {
            @Override
            public void onSuccess(JSMasterGotAdPayInfo csMasterGotAdPayInfo) {
                LogUtil.e(TAG_AD2 + "  ad requset onSuccess", csMasterGotAdPayInfo.toString() + "");
                System.out.println(TAG_AD2 + "  ad requset onSuccess" + csMasterGotAdPayInfo.toString());
                // Both fields must be set before loadAd, because loadAd and startWatch read the
                // order id and role data from them when ad events arrive.
                _masterCpPayInfo = payInfo;
                _csMasterGotAdPayInfo = csMasterGotAdPayInfo;
                loadAd(mActivity);
            }

            @Override
            public void onFailed(JSMasterErrorInfo csMasterError) {
                LogUtil.e(TAG_AD2 + " ad requset onFailed", csMasterError.toString());
                System.out.println(TAG_AD2 + "  ad requset onFailed");
                if (payCallBack != null) {
                    payCallBack.onFailed(new JSMasterErrorInfo(-100201, "支付失败"));
                }
                // payCallBack is cleared after reporting, so a later ad-load failure finds it null
                // and doesn't report this order again.
                payCallBack = null;
            }
        });
    }

    /**
     * Checks the network and username, showing a Toast and returning on either failure; csCallBack
     * isn't called on those returns, so a pending payment gets no result. Otherwise the map is
     * turned into a parameter string with CSHttpUtil.prepareParam and handed to
     * JSMasterGotAdOrderNewTask, which delivers its result to csCallBack.
     */
    public void onGotOrderInfoOfAdPay(final Context context, final JSMasterAdOrderInfo adPayInfo, final JSMasterCallBack<JSMasterGotAdPayInfo> csCallBack) {
        LogUtil.i("==========onGotOrderInfoOfAdPay==========" + adPayInfo.toString());
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(adPayInfo.getUsername())) {
            Toast.makeText(context, "创建订单失败", Toast.LENGTH_LONG).show();
            LogUtil.e("username 为空");
            return;
        }
        //step1：准备参数
        final Map<String, Object> params = new HashMap<>();
        params.put("user_id", adPayInfo.getUserId());
        params.put("amount", adPayInfo.getMoney());
        params.put("game_id", adPayInfo.getGame_id());
        params.put("cp_server_id", adPayInfo.get_server_id());
        params.put("cp_server_name", adPayInfo.get_server_name());
        params.put("extra_info", adPayInfo.getExtra_info());
        params.put("channel_code", adPayInfo.getChannel_code());
        params.put("ad_channel", adPayInfo.getAd_channel());
        // pay_way is the fixed channel value, and access_token comes from the last platform login.
        params.put("pay_way", "93wgames");
        params.put("access_token", accessToken);
        params.put("role_id", adPayInfo.getRole_id());
        params.put("role", adPayInfo.getRole_name());
        String param = CSHttpUtil.prepareParam(params);
        LogUtil.e("request ad ", "params:" + param);
        final String finalParam = param;
        JSMasterGotAdOrderNewTask.newInstance(context).doRequest(context, finalParam, csCallBack);
    }

    /**
     * The game's order and the server's ad order from the latest successful ad-order request;
     * startWatch and loadAd read them.
     */
    JSMasterCpPayInfo _masterCpPayInfo;
    JSMasterGotAdPayInfo _csMasterGotAdPayInfo;

    /**
     * Posts one ad event to JSMasterHttp.AD_REPORT with the stored order id, zone and role plus
     * the ad network id from adInfo. The action is "start", "finished" or "error" from the
     * listener, and the response is only logged.
     */
    private void startWatch(ATAdInfo adInfo, String action) {
        String gnetwork_firm_id = "" + adInfo.getNetworkFirmId();
        String order_id = _csMasterGotAdPayInfo.getOrder_id();
        String gameid = ConfigUtil.getAppgameAppId(mActivity);
        String ad_channel = "topon";
        String _server = _masterCpPayInfo.getZoneId();
        String roleid = _masterCpPayInfo.getCpUserInfo().getRoleId();
        String role = _masterCpPayInfo.getCpUserInfo().getRoleName();


        final Map<String, Object> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("_server_id", _server);
        params.put("access_token", accessToken);
        params.put("action", action);
        params.put("ad_channel", ad_channel);
        params.put("channel_code", getChannelName());
        params.put("game_id", gameid);
        params.put("network_firm_id", gnetwork_firm_id);
        params.put("role_id", roleid);
        params.put("role_name", role);

        JSMasterAsyTask.newInstance().doPost(JSMasterHttp.AD_REPORT, params, new JSMasterHttpCallBack() {
            @Override
            public void onResponse(String paramResult) {
                Log.e("adreport", paramResult);
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * 加载激励视频广告
     */
    ATRewardVideoAd mRewardVideoAd;

    /**
     * Needs a TopOnPlacementID value and a non-empty topon_openAd, otherwise it shows a Toast. The
     * ad object and its listener are created once, on the first call, with that call's context and
     * placement id; every call then attaches fresh local extras and starts a new load.
     */
    private void loadAd(final Context context) {
        if (configInfo.getSdkConfigMap().get("TopOnPlacementID") != null && !TextUtils.isEmpty((String) configInfo.getSdkConfigMap().get("topon_openAd"))) {
            final String rewardVideoAdId = (String) configInfo.getSdkConfigMap().get("TopOnPlacementID");

            if (mRewardVideoAd == null) {
                mRewardVideoAd = new ATRewardVideoAd(context, rewardVideoAdId);
                mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Log.e("mengwan libMaster", "onRewardedVideoAdLoaded:onRewardedVideoAdLoaded");
                        // A loaded ad is shown only while the app's process is in the foreground;
                        // otherwise nothing is shown.
                        if (isAppOnForeground(mActivity)) {
                            showAd(mActivity, rewardVideoAdId);
                        }
                    }

                    @Override
                    public void onRewardedVideoAdFailed(AdError adError) {
                        Log.e("mengwan libMaster", "onRewardedVideoAdFailed:" + adError.getFullErrorInfo());
                        // A load failure fails the pending payment with -100201 and clears
                        // payCallBack.
                        if (payCallBack != null) {
                            payCallBack.onFailed(new JSMasterErrorInfo(-100201, "支付失败"));
                        }
                        payCallBack = null;
                    }

                    @Override
                    public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
                        Log.e("mengwan libMaster", "onRewardedVideoAdPlayStart:onRewardedVideoAdPlayStart");
                        startWatch(adInfo, "start");
                    }

                    @Override
                    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                        Log.e("mengwan libMaster", "onRewardedVideoAdPlayEnd:onRewardedVideoAdPlayEnd");
                        startWatch(atAdInfo, "finished");
                    }

                    @Override
                    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                        Log.e("mengwan libMaster", "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
                        // A play failure is still reported, with action "error".
                        startWatch(atAdInfo, "error");
                    }

                    @Override
                    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                        Log.e("mengwan libMaster", "onRewardedVideoAdClosed:onRewardedVideoAdClosed");
                    }

                    @Override
                    public void onReward(ATAdInfo atAdInfo) {
                        Log.e("mengwan libMaster", "onReward:onReward");
                    }

                    @Override
                    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                        Log.e("mengwan libMaster", "onRewardedVideoAdPlayClicked:onRewardedVideoAdPlayClicked");
                    }
                });
            }
            // Extras are set on every load, so they carry the current order id and user id rather
            // than those from when the ad object was created.
            Map<String, Object> localMap = new HashMap<String, Object>();
            localMap.put("user_id", mUserId);
            Log.e("mengwan libMaster", "orderid=" + _csMasterGotAdPayInfo.getOrder_id());
            localMap.put("user_custom_data", _csMasterGotAdPayInfo.getOrder_id());
            mRewardVideoAd.setLocalExtra(localMap);
            mRewardVideoAd.load();
        } else {
            Toast.makeText(context, "没有配置TopOnPlacementID", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Records entry into the topon_scenarioId scenario, then shows the ad when it is ready or
     * starts another load, whose loaded callback calls showAd again.
     */
    private void showAd(Activity mActivity, String rewardVideoAdId) {
        // 进入配置的广告场景后再展示
        ATRewardVideoAd.entryAdScenario(rewardVideoAdId, (String) configInfo.getSdkConfigMap().get("topon_scenarioId"));
        if (mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.show(mActivity);
        } else {
            loadAd(mActivity);
        }
    }


    /**
     * Scans the running processes for one whose name equals this package name and whose importance
     * is IMPORTANCE_FOREGROUND; a null process list gives false.
     */
    private boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
