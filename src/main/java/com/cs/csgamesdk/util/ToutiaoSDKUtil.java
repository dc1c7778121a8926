/*
 * Wraps the AppLog analytics SDK for a game client. initToutiao reads an ad id from the assets
 * file sdk.properties, falling back to manifest meta-data, and only a non-zero id turns on
 * switch_sdk and starts AppLog. The lifecycle, login, register, pay, level and role methods
 * forward an event to GameReportHelper or AppLog, and most also mirror it to TrackingEntry as a
 * custom event. Every reporting method except startGame returns early when AppLog.b is false. The
 * Context stored by initToutiao or reportAdOaid is shared with the reporters that take no Context
 * of their own.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.cs.tracking.TrackingEntry;
import com.midevio.master.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ToutiaoSDKUtil {
    private static final String TT_APPKEY = "TT_APPKEY";
    private static final String APPGAME_ADID = "APPGAME_ADID";
    private static final String TT_APPNAME = "TT_APPNAME";
    /**
     * Set by initToutiao, and by reportAdOaid only while still null. The reporters without a
     * Context parameter pass this one to TrackingEntry and SharedPreferenceUtil.
     */
    private static Context mContext;
    /**
     * Set true by initToutiao only when the ad id is non-zero, and set to any value by
     * openTTSwitch.
     */
    public static boolean switch_sdk;//控制是否调用头条sdk

    static {
        switch_sdk = false;
    }

    /**
     * app启动的统计
     */
    public static void startGame(Context context) {
        // Sends the install event without checking AppLog.b, so it works even before initToutiao
        // has run.
        TrackingEntry.getInstance().trackCustomEvent(context, "ad_install", "1", "头条");
    }

    public static void initToutiao(Context context, String channel) {
        mContext = context;
        // A zero id covers both a missing id and an unreadable one. It clears switch_sdk and skips
        // all AppLog setup.
        int proadid = getAdid(context);
        if (proadid == 0) {
            Log.e("stat", "toutiao init  null");
            switch_sdk = false;
            return;
        } else {
            switch_sdk = true;
        }
        if (proadid != 0) {
            Log.e("stat", "初始化头条");
            // The numeric ad id becomes the AppLog app id string, for example 12345 becomes
            // "12345", and channel is passed through unchanged.
            InitConfig config = new InitConfig("" + proadid, channel);
            config.setUriConfig(0);//设置线上环境还是线下环境
            config.setAutoTrackEnabled(true);//设置自动化采集功能
            config.setLogEnable(true);//设置是否有log
            config.setLogger(new ILogger() {
                @Override
                public void log(String msg, Throwable t) {
                    LogUtil.d("ILogger", msg);
                }
            });
            AppLog.setEncryptAndCompress(true);//设置加密
            config.setEnablePlay(true);//设置game
            config.setAutoStart(true);
            // The header value joins id and channel with no separator, for example id 12345 and
            // channel "abc" give "12345abc".
            String mw_data = proadid + channel;
            Map<String, Object> header = new HashMap<>();
            header.put("mw_data", mw_data);
            AppLog.setHeaderInfo(header);
            // The call runs after every setter and after the header is set, so the fully built
            // config and header are in place when init is called.
            AppLog.init(context, config);
            TrackingEntry.getInstance().trackCustomEvent(context, "ad_init", "1", "头条" + "&ts=" + System.currentTimeMillis());
        }

    }

    /**
     * app启动的onResume
     */
    public static void toutiaoOnResume(Context context) {
        // Returns without calling AppLog or TrackingEntry while AppLog.b is false, the same guard
        // the later reporters use.
        if (!AppLog.b)
            return;
        Log.e("stat", "toutiao onResume");
        AppLog.onResume(context);
        TrackingEntry.getInstance().trackCustomEvent(context, "ad_onresume", "1", "头条" + "&ts=" + System.currentTimeMillis());
    }

    /**
     * app启动的onPause
     */
    public static void toutiaoOnPause(Context context) {
        if (!AppLog.b)
            return;
        Log.e("stat", "toutiao onPause");
        AppLog.onPause(context);
        TrackingEntry.getInstance().trackCustomEvent(context, "ad_onpause", "1", "头条" + "&ts=" + System.currentTimeMillis());
    }

    public static void openTTSwitch(boolean flag) {
        switch_sdk = flag;
    }

    /**
     * 头条登录SDK统计接口
     */
    public static void collectToutiaoLogin(String method, String username) {
        if (!AppLog.b)
            return;
        // These three ids are fetched here only for the log line; the TrackingEntry call below
        // reads them from AppLog again.
        String iid = AppLog.getIid();
        String openUdid = AppLog.getOpenUdid();
        String ssid = AppLog.getSsid();
        LogUtil.e("stat", "统计头条登录iid:+" + iid + ",openUdid:" + openUdid + ",ssid:" + ssid);
        GameReportHelper.onEventLogin(method, true);
        // Uses the stored mContext, so initToutiao or reportAdOaid must already have supplied one.
        // The login method is the event value and the ids go into the extra string.
        TrackingEntry.getInstance().trackCustomEvent(mContext, "ad_login", method, "头条" + "&username=" + username + "&iid=" + AppLog.getIid() + "&openUdid=" + AppLog.getOpenUdid() + "&ssid=" + AppLog.getSsid());
    }

    public static void setUserUniqueID(String username) {
        if (!AppLog.b)
            return;
        LogUtil.e("stat", "统计头条setUserUniqueID");
        AppLog.setUserUniqueID(username);
        TrackingEntry.getInstance().trackCustomEvent(mContext, "ad_uniqueId", username, "头条" + "&username=" + username);
    }

    /**
     * Adopts the given context only when none is stored yet, so a context set earlier by
     * initToutiao takes precedence.
     */
    public static void reportAdOaid(final Context context, String oaid) {
        if (mContext == null) {
            mContext = context;
        }
        // Still returns when AppLog.b is false, or when no context was ever supplied.
        if (!AppLog.b || mContext == null) {
            LogUtil.e("stat", "mContext is Null!!!");
            return;
        }
        TrackingEntry.getInstance().trackCustomEvent(mContext, "ad_oaid", oaid, "头条" + "&oaid=" + oaid);

    }

    /**
     * 统计头条注册数据
     */
    public static void collectToutiaoRegister(String method, String username) {
        if (!AppLog.b)
            return;
        LogUtil.e("stat", "统计头条注册");
        GameReportHelper.onEventRegister(method, true);
        TrackingEntry.getInstance().trackCustomEvent(mContext, "ad_register", method, "头条" + "&username=" + username);
    }

    /**
     * 头条支付SDK统计接口
     */
    public static void collectToutiaoPay(String product_name, String order_id, int product_number, String pay_way, String pay_money) {
        // Deduplicates by order id. The preference for order_id defaults to -1, and any stored
        // value of 0 or more means the order was already reported.
        if (!AppLog.b || (int) SharedPreferenceUtil.getPreference(mContext, order_id, -1) >= 0)
            return;
        // The id is saved before reporting, so a repeated call with the same order_id returns at
        // the guard above.
        SharedPreferenceUtil.savePreference(mContext, order_id, 1);//收集后保存订单号，避免重复收集
        LogUtil.e("stat", "头条支付统计order_id：" + order_id);
        // pay_money is parsed as a double and truncated to whole units, for example "6.99" reports
        // 6. product_name is sent as both the name and the type.
        GameReportHelper.onEventPurchase(product_name, product_name, order_id, product_number, pay_way, "¥", true, (int) Double.parseDouble(pay_money));
        int sumcount = (int) Double.parseDouble(pay_money);
        TrackingEntry.getInstance().trackCustomEvent(mContext, "ad_pay", order_id, "头条" + "&product_name=" + product_name + "&product_number=" + product_number +
                "&order_id=" + order_id + "&pay_way=" + pay_way + "&currency=¥&is_success=true&currency_amount=" + sumcount);
    }

    /**
     * 充值统计，money为充值金额（分），按元上报
     */
    public static void charge(int money) {
        if (!AppLog.b)
            return;
        // money is in fen and integer division drops the remainder, for example 1999 reports 19
        // yuan. Name, type and order id are sent empty with a count of 1.
        GameReportHelper.onEventPurchase("", "", "", 1, "", "¥", true, money / 100);
    }

    /**
     * 角色升级统计
     */
    public static void roleUpdate(int flag) {
        if (!AppLog.b)
            return;
        GameReportHelper.onEventUpdateLevel(flag);
    }

    /**
     * 创建角色
     */
    public static void createRole(String gameRoleId) {
        if (!AppLog.b)
            return;
        GameReportHelper.onEventCreateGameRole(gameRoleId);
    }

    /**
     * Looks in sdk.properties first and falls back to the APPGAME_ADID int in manifest meta-data.
     * Bundle.getInt gives 0 for an absent key, and any exception, such as missing meta-data, also
     * yields 0.
     */
    public static int getAdid(Context context) {
        int proadid = getPropertiesADID(context);
        if (proadid != 0)
            return proadid;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            proadid = appInfo.metaData.getInt(APPGAME_ADID);
            return proadid;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the decrypted TT_APPKEY from sdk.properties, or "" when the file cannot be read or
     * the entry is blank. The log shows only asterisks in place of the value.
     */
    private static String getPropAppKey(Context context) {
        final Properties pro = new Properties();
        try {
            InputStream is = context.getAssets().open("sdk.properties");
            pro.load(is);
            is.close();
        } catch (IOException e) {
            return "";
        }
        if (TextUtils.isEmpty(pro.getProperty(TT_APPKEY, "").trim())) {
            return "";
        }
        String prokey = DecryptUtil.decrypt(pro.getProperty(TT_APPKEY, "").trim());
        // 不在日志中输出解密后的key
        Log.e("stat", "prokey:" + (TextUtils.isEmpty(prokey) ? "" : "***"));
        return prokey;
    }

    /**
     * Tries the properties file first, then the TT_APPKEY string in manifest meta-data. A lookup
     * exception returns "", and Bundle.getString gives null for an absent key.
     */
    public static String getAppkey(Context context) {
        String key = getPropAppKey(context);
        if (!TextUtils.isEmpty(key))
            return key;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString(TT_APPKEY);
        } catch (Exception e) {
            return "";
        }
        Log.e("stat", "prokey:" + (TextUtils.isEmpty(key) ? key : "***"));
        return key;
    }

    /**
     * Decrypts the entry and parses it as a base-10 int. A missing file or a blank entry returns
     * 0, which getAdid treats as not found.
     */
    private static int getPropertiesADID(Context context) {
        final Properties pro = new Properties();
        try {
            InputStream is = context.getAssets().open("sdk.properties");
            pro.load(is);
            is.close();
        } catch (IOException e) {
            return 0;
        }
        if (TextUtils.isEmpty(pro.getProperty(APPGAME_ADID, "").trim())) {
            return 0;
        }
        int proadid = Integer.valueOf(DecryptUtil.decrypt(pro.getProperty(APPGAME_ADID, "").trim()));
        Log.e("stat", "proadid:" + proadid);
        return proadid;
    }

    /**
     * Resolves the name from three sources in order: sdk.properties, then manifest meta-data
     * through getTTAppNameXml, then DevicesUtil. A missing file or a blank entry moves on to the
     * next source.
     */
    private static String getTTAppNamePro(Context context) {
        final Properties pro = new Properties();
        try {
            InputStream is = context.getAssets().open("sdk.properties");
            pro.load(is);
            is.close();
        } catch (IOException e) {
            return getTTAppNameXml(context);
        }
        if (TextUtils.isEmpty(pro.getProperty(TT_APPNAME, "").trim())) {
            return getTTAppNameXml(context);
        }
        String ttappname = DecryptUtil.decrypt(pro.getProperty(TT_APPNAME, "").trim());
        Log.e("stat", "ttappname:" + ttappname);
        return ttappname;
    }

    /**
     * Falls back to DevicesUtil.getAppName both when the meta-data lookup throws and when
     * TT_APPNAME is empty or absent.
     */
    private static String getTTAppNameXml(Context context) {
        String ttappname;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ttappname = appInfo.metaData.getString(TT_APPNAME);
        } catch (Exception e) {
            return DevicesUtil.getAppName(context);
        }
        if (TextUtils.isEmpty(ttappname))
            return DevicesUtil.getAppName(context);
        Log.e("stat", "ttappname:" + ttappname);
        return ttappname;
    }
}
