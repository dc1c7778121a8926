/*
 * Bridges a Unity game to the QCentroSDK platform SDK and to device features such as vibration,
 * clipboard, brightness, image picking, permissions and display-cutout queries. Unity calls
 * CommandHandler with a command id and a JSON string, and each command then runs on the UI thread.
 * CommandHandlerRet answers a few commands synchronously. SDK results come back through the
 * ICommonCallback built in onCreate. Every result reaches the game as a JSON string carrying a
 * "msg_id", sent to the AppRoot object's ReceiveNativeMessage method. Activity lifecycle events
 * are forwarded to the SDK unless the static can_life_callback flag is cleared.
 */
package com.obvifen.t20.androidu3d_obvifen;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvifen.base_lib.DeviceHelper;
import com.obvifen.base_lib.ImagePickerHelper;
import com.obvifen.base_lib.Unity3DHelper;
import com.obvifen.commonsdk.GAME_ACTION;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.PayData;
import com.obvifen.commonsdk.QCentroSDK;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.UserData;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity player activity that owns the SDK callback, the vibrator and the splash views, and hands
 * data between Unity, the SDK and Android services.
 */
public class GameMainActivity extends UnityPlayerActivity {

    /**
     * Set to the live instance in onCreate so other code can reach it statically; getUdUsAppId and
     * getUdUsAppSecret read the package manager through it rather than through this.
     */
    public static GameMainActivity app = null;

    /**
     * Returned verbatim by CommandHandlerRet for GameCommand.GetSdkTag.
     */
    private static final String sdktag = "9377";

    /**
     * Holds the same object as this once onCreate runs; it is used for the QdPlatInfo lookups and
     * for the media scanner.
     */
    private Context _context = null;

    private Vibrator _vibrator;

    /**
     * Common app id and key are read from QdPlatInfo in onCreate and must be filled before initSdk
     * passes them to QCentroSDK.initSDK; the id is also embedded in the login code string.
     */
    private String _commonAppId = "";
    private String _commonAppKey = "";
    /*
        GameMainActivity内部数据定义
     */
    private static final String NativeMessageFormat = "{\"msg_id\":\"%s\"}";

    /*
        GameMainActivity覆写的接口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: the static reference and window flags are set first, helpers and
        // the SDK callback are built next, and initSdk runs last because it passes _commonCallback
        // and the app id and key to the SDK.
        super.onCreate(savedInstanceState);
        _context = this;
        app = this;

        // On API 28 and above, the window may draw into the short-edge display cutout and keeps a
        // stable fullscreen layout; GetNotchHeight then reports the cutout size that the game must
        // avoid.
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        VoiceManager.init(this);

        // The vibrator comes from the application context; it is later used by the StartVibrate
        // and StopVibrate commands.
        _vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        _commonAppId = QdPlatInfo.getCommAppid(_context);
        _commonAppKey = QdPlatInfo.getCommAppkey(_context);

        // Receives QCentroSDK result codes. Codes not listed fall to default and are ignored.
        _commonCallback = new ICommonCallback() {

            @Override
            public void commonCallFunc(int unCallCode, int p1, String p2, Bundle data) {

                // Codes that only log, such as init, login failure or cancel, and logout failure,
                // send nothing to Unity.
                print("common Call Func" + unCallCode);

                switch (unCallCode) {
                    case QCentroSDK._COMMON_CALLCODE_INIT_FAIL:
                        print("sdk do init fail");
                        break;
                    case QCentroSDK._COMMON_CALLCODE_INIT_SUCCESS:
                        print("sdk do init success");
                        break;
                    case QCentroSDK._COMMON_CALLCODE_SDK_LOGIN_FAIL:
                        print("sdk do login fail");
                        break;
                    case QCentroSDK._COMMON_CALLCODE_SDK_LOGIN_CANCEL:
                        print("sdk do login cancel");
                        break;
                    case QCentroSDK._COMMON_CALLCODE_SDK_LOGIN_SUCCESS:
                        // checkBundleNull rejects a null bundle, and any bundle holding a null or
                        // empty-string value, and shows a toast; neither the AuthSuccess nor the
                        // sdk_success message is then sent.
                        if (!checkBundleNull(data)) {
                            return;
                        }

                        JSONObject callbackUnitydata = new JSONObject();
                        try {
                            callbackUnitydata.put("msg_id", "AuthSuccess");
                            String ud_uid = data.getString("uid");
                            String ud_data = data.getString("comsdk_token");
                            String ud_time = data.getString("comsdk_time");
                            String ud_app_id = data.getString("sdk_uid");
							// Read from manifest meta-data QD_US_APPID and QD_US_APPKEY; an absent
							// package lookup yields empty strings.
							String qd_us_appid=getUdUsAppId();
							String qd_us_appkey=getUdUsAppSecret();

                            // Joins seven fields with '|' in a fixed order that the game side
                            // splits by position: uid, comsdk_token, comsdk_time, common app id,
                            // sdk_uid, US app id, US app key; e.g. uid "u1" and token "t" give
                            // "u1|t|...".
                            String code = String.format("%s|%s|%s|%s|%s|%s|%s", ud_uid, ud_data, ud_time, _commonAppId, ud_app_id,qd_us_appid,qd_us_appkey);

                            callbackUnitydata.put("code", code);
                            // After the game has the login code, payment-limit display is enabled
                            // on the SDK; a JSONException skips both this step and the message.
                            UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", callbackUnitydata.toString());

                            //开启支付弹出
                            QCentroSDK.getInstance().openPayLimit();
                        } catch (JSONException e) {
                            error("Do_Common_Login_Success params error.");
                        }

                        // The statistics event "sdk_success" is built in its own try block, so it
                        // is still sent when building the AuthSuccess message threw.
                        JSONObject statisticData = new JSONObject();
                        try {
                            statisticData.put("msg_id", "SendLogForGamePoint");
                            statisticData.put("action", "sdk_success");
                            statisticData.put("account", "");
                            UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", statisticData.toString());
                        } catch (JSONException e) {
                        }
                        break;
                    case QCentroSDK._COMMON_CALLCODE_SDK_LOGOUT_SUCCESS:

                        print("sdk do logout success");
                        // Tells the game the account was logged out so it can return to its login
                        // state.
                        UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage",
                                String.format(NativeMessageFormat, "LogoutSuccess"));
                        break;
                    case QCentroSDK._COMMON_CALLCODE_SDK_LOGOUT_FAIL:
                        print("sdk do logout fail");
                        break;
                    // GAME_EXIT ends the game at once, while GAME_EXIT_CONFIRM first asks the
                    // player through ShowQuitAlert.
                    case QCentroSDK._COMMON_CALLCODE_SDK_GAME_EXIT:
                        print("sdk do game exit");
                        Exitgame();
                        break;
                    case QCentroSDK._COMMON_CALLCODE_SDK_GAME_EXIT_CANCEL:
                        print("sdk do game exit cancel");
                        break;
                    case QCentroSDK._COMMON_CALLCODE_SDK_GAME_EXIT_CONFIRM:
                        print("sdk do game exit confirm");
                        ShowQuitAlert();
                        break;
                    case QCentroSDK._COMMON_CALLCODE_SDK_PAY_LIMIT:
                    {
                        // The message is forwarded only when the bundle has a "pay_msg" key and a
                        // non-null "type"; pay_msg itself may be null and is put as given.
                        if (data == null ) return;
                        if (data.containsKey("pay_msg")) {
                            String type = data.getString("type");
                            String payMsg = data.getString("pay_msg");
                            if (type != null ){
                                JSONObject json = new JSONObject();

                                try {
                                    json.put("msg_id", "PayLimit");
                                    json.put("type", type);
                                    json.put("pay_msg", payMsg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", json.toString());
                            }

                        }
                        break;
                    }
                    case QCentroSDK._COMMON_CALLCODE_SDK_OPEN_WEBUS:
                    {
                        // The three callback_type checks below are separate ifs on the same key,
                        // so at most one matches per callback; each forwards only when "code" is
                        // 1.
                        if(data==null){return;}
                        // 检查蜗点状态信息
                        String callbackType = data.getString("callback_type", "");
                        if ("checkWebusStatusResult".equals(callbackType)) { // 获取蜗点开关状态信息
                            int code = data.getInt("code");
                            if (code == 1) { // 成功
                                // The nested "data" bundle's show_sup_system is mapped to the
                                // string "1" when it equals 1 and to "0" for any other value,
                                // including when the key is absent, since getInt then yields 0.
                                Bundle inbundle = data.getBundle("data");
                                String webus_data = "0";
                                int webus = inbundle.getInt("show_sup_system");
                                if( webus == 1 ){
                                    webus_data = "1";
                                }
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("msg_id", "WebusStatus");
                                    json.put("webus_switch", webus_data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", json.toString());
                            }
                        }
                        callbackType = data.getString("callback_type", "");
                        if ("checkMessageAmountResult".equals(callbackType)) {
                            // 获取蜗点新消息数信息
                            int code = data.getInt("code");
                            boolean show_point = false;

                            if (code == 1) { // 成功
                                Bundle bundle = data.getBundle("data");
                                // show_point is sent as the string "1" or "0" so the game receives
                                // a flag rather than the raw count field.
                                show_point = bundle.getInt("show_point") == 1;
                                String dot_point = show_point ? "1" : "0";

                                JSONObject json = new JSONObject();
                                try {
                                    json.put("msg_id", "WebusNewMsg");
                                    json.put("show_point", dot_point);
                                } catch (JSONException e) {
                                }
                                UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", json.toString());
                            }
                        }

                        callbackType = data.getString("callback_type", "");
                        if ("checkSvipStatusResult".equals(callbackType)) {
                            // 获取SVIP状态信息
                            int code = data.getInt("code");
                            boolean show_svip = false;

                            if (code == 1) { // 成功
                                Bundle bundle = data.getBundle("data");
                                // show_svip is reduced in the same way to "1" when it equals 1,
                                // otherwise "0".
                                show_svip = bundle.getInt("show_svip") == 1;
                                String svip = show_svip ? "1" : "0";

                                JSONObject json = new JSONObject();
                                try {
                                    json.put("msg_id", "SvipStatus");
                                    json.put("show_svip", svip);
                                } catch (JSONException e) {
                                }
                                UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", json.toString());
                            }
                        }
                    }
                    break;
                    case QCentroSDK._COMMON_CALLCODE_SDK_ANTI_ADDICTION:
                    {
                        print("sdk do Return Anti Sign");
                        // 将防沉迷信息回传给游戏，解析失败的字段保持为"-1"
                        String anti_addiction = "-1";
                        String user_type = "";
                        String board_type = "-1";
                        String gift_qualification = "";
                        String anti_exp_switch="-1";
                        String anti_item_switch="-1";
                        String anti_tips_switch="-1";
                        if(data.containsKey("datatocp")){
                            String datatocp = data.getString("datatocp");
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(datatocp);
                                anti_addiction = jsonObject.getString("anti_addiction");
                                board_type = jsonObject.getString("board_type");
                                anti_exp_switch = jsonObject.getString("anti_exp_switch");
                                anti_item_switch = jsonObject.getString("anti_item_switch");
                                anti_tips_switch = jsonObject.getString("anti_tips_switch");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // user_type and gift_qualification come straight from the top-level
                        // bundle, not from datatocp, and are sent as whatever the bundle holds.
                        user_type = (String) data.get("user_type");
                        gift_qualification = (String) data.get("gift_qualification");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("msg_id", "AntiSign");
                            jsonObject.put("anti_addiction", anti_addiction);
                            jsonObject.put("user_type", user_type);
                            jsonObject.put("board_type", board_type);
                            jsonObject.put("gift_qualification", gift_qualification);
                            jsonObject.put("anti_exp_switch", anti_exp_switch);
                            jsonObject.put("anti_item_switch", anti_item_switch);
                            jsonObject.put("anti_tips_switch", anti_tips_switch);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage("AppRoot","ReceiveNativeMessage",jsonObject.toString());
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        // Image picker and Unity helpers receive this activity; onActivityResult later reads
        // ImagePickerHelper's request codes and temp path.
        ImagePickerHelper.init(this);
        Unity3DHelper.init(this);

        initSdk();
    }

    /*
     * 退出
     */
    public void ShowQuitAlert() {
        // Dialogs must be built on the UI thread because callers, including SDK callbacks, may be
        // on other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(GameMainActivity.this);
                builder.setTitle("退出游戏");
                builder.setMessage("确定要退出游戏吗？");
                builder.setCancelable(true);
                // "Continue game" only dismisses the dialog; the negative button is the one that
                // runs Exitgame, and cancelling with back behaves like continuing.
                builder.setPositiveButton(
                        "继续游戏",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );
                builder.setNegativeButton(
                        "退出游戏",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Exitgame();
                            }
                        }
                );
                builder.show();
            }
        });
    }

    public void SetScreenBrightness(float brightness){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                // Applies to this window only and leaves the system setting untouched; under
                // Android's LayoutParams rules, 0 to 1 sets a level and a negative value falls
                // back to the user preference.
                attributes.screenBrightness = brightness;
                getWindow().setAttributes(attributes);
            }
        });
    }

    public float GetScreenBrightness(){
        float brightness = 0.5f;
        try {
            // The cast to float happens before the division, so it is a float division: a system
            // value of 128 gives about 0.502 and 255 gives 1.0. Any failure reading the setting
            // returns 0.5.
            brightness = (float) Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS)/255;
        }
        catch (Exception e){
        }
        return brightness;
    }

    /**
     * Called through CommandHandler once Unity has loaded; it removes the splash overlay from the
     * Unity player view and drops both references, so later calls do nothing.
     */
    public void OnUnityEngineLoaded() {
        print("OnUnityEngineLoaded");

        if (_splashBg != null ){
            _splashBg.clearAnimation();
            mUnityPlayer.removeView(_splashBg);
            _splashBg = null;
            _splashImage = null;
        }
    }

    public int GetNotchHeight(){
        // Returns 0 below API 28, before the window has insets, or when there is no cutout; with
        // several cutout rectangles, the loop keeps the height of the last one.
        int height = 0;
        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        for (Rect rect : rects) {
                            height = rect.height();
                        }
                    }
                }
            }
        }
        return height;
    }

    public int GetNotchSupport(Context context) {
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("huawei")) {
            HasNotchInScreenEMUI(context);
            boolean display = Settings.Secure.getInt(this.getContentResolver(), "display_notch_status", 0) == 1;
        }
        else if (manufacturer.contains("xiaomi")) {
            boolean hascutout = GetNotchMIUI(context);
        }
        else if (manufacturer.contains("vivo")) {
            boolean hascutout = HasNotchAtVivo(context);
        }
        else if (manufacturer.contains("oppo")) {
            boolean hascutout = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }

        return 0;
    }

    /**
     * 华为HwNotchSizeUtil刘海屏工具类判断华为设备刘海
     */
    public boolean HasNotchInScreenEMUI(Context context) {
        // The vendor class is loaded by reflection so the app runs on devices without it; because
        // the return sits in finally, any failure yields false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 华为获取刘海尺寸：width、height
     * int[0]值为刘海宽度 int[1]值为刘海高度
     */
    public int[] GetNotchSizeEMUI(Context context) {
        // Starts as {0, 0}, and that pair is returned when the vendor class or method is missing
        // or the call fails; otherwise the array returned by the vendor method is passed back as
        // is.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 小米刘海屏判断.
     *
     * @return true if ro.miui.notch is 1
     */
    public boolean GetNotchMIUI(Context context) {
        // Reads the "ro.miui.notch" system property through the hidden
        // SystemProperties.getInt(String, int) with default 0; only the value 1 reports a notch,
        // and any reflection error leaves it 0.
        int notch = 0;
        boolean ret = false;
        Class<?>[] params = new Class[]{String.class, Integer.TYPE};

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", params);
            notch = (int) getInt.invoke(SystemProperties, "ro.miui.notch", 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if (notch == 1) {
            ret = true;
        }

        return ret;
    }

    public boolean HasNotchAtVivo(Context context) {
        // Calls the vendor FtFeature.isFeatureSupport with the VIVO_NOTCH flag; a missing class or
        // method or any other failure yields false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }

    public static final int VIVO_NOTCH = 32;

    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    public void ShowToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void OpenUrlOnDefaultBrowser(JSONObject json){
        try {
            // The URL is read on the calling thread; a missing "url" key logs the exception and no
            // intent is started.
            final String url = json.getString("url");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse(url);
                    Intent intent = new  Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Width value sent by the game with each image-picker request; it is stored here before the
     * picker opens.
     */
    int img_width = 100;

    private void DoImagePicker(JSONObject json){
        try {
            // Action 0 opens the photo library and 1 opens the camera; any other value stores
            // img_width and does nothing more. The chosen file reaches Unity from
            // onActivityResult.
            int action = json.getInt("action");
            img_width = json.getInt("img_width");
            switch (action){
                case 0:
                {
                    ImagePickerHelper.openPhotoLibrary();
                }
                break;
                case 1:
                {
                    ImagePickerHelper.openCamera();
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void DoCheckPermission(JSONObject json){
        try {
            String permission_names = json.getString("permission_names");
            String tag = json.getString("tag");
            // Permissions arrive as one '|'-separated string; each one is checked with its own
            // request code, 1003 plus its index, e.g. "A|B" uses 1003 and 1004.
            String[] permission = permission_names.split("\\|");
            JSONObject resultToUnity = new JSONObject();
            resultToUnity.put("msg_id", "CheckPermissonResult");
            resultToUnity.put("tag", tag);
            // permission_result is 1 only if every listed permission is granted at the time of the
            // check, otherwise 0; the tag is echoed back so the game can match the reply to its
            // request.
            boolean do_ret = true;
            for (int i=0; i<permission.length; i++){
                print("DoCheckPermission:"+permission[i]);
                int ret = DeviceHelper.checkPermission(this, permission[i], 1003 + i);
                if (ret != PackageManager.PERMISSION_GRANTED){
                    do_ret = false;
                }
            }
            if (do_ret){
                resultToUnity.put("permission_result", 1);
            }
            else{
                resultToUnity.put("permission_result", 0);
            }
            UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", resultToUnity.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
        获得apk签名的sha1
     */
    private void GetSHA1(){
        try{
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            // One GetSHA1Result message is sent per signing certificate, each holding the Base64
            // (no line wrap) of the SHA-1 of that certificate's bytes.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                String sha1 = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                print("SHA1:"+sha1);

                JSONObject callback = new JSONObject();
                callback.put("msg_id", "GetSHA1Result");
                callback.put("sha1", sha1);
                UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", callback.toString());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK results are handled; the camera reports the temp file path set by
     * ImagePickerHelper, while the library result URI is copied into the cache directory and that
     * copy's path is sent. Both send an ImagePickerResult message.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        print(requestCode+" "+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if (requestCode == ImagePickerHelper.REQUEST_CAMERA) { // take photo
                String image_file_path = ImagePickerHelper.sTempFilePath;
                print("image_file_path:"+image_file_path);
                JSONObject callback = new JSONObject();
                try {
                    callback.put("msg_id", "ImagePickerResult");
                    callback.put("file_path", image_file_path);
                    UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", callback.toString());
                } catch (JSONException e) {
                    error("ImagePickerResult error.");
                }
            }
            else if (requestCode == ImagePickerHelper.REQUEST_PHOTO_LIBRARY ){
                // requireNonNull throws if the library returns no intent, instead of passing a
                // null URI to the copy helper.
                String image_file_path = ImagePickerHelper.CopyImageToCacheDir(Objects.requireNonNull(data).getData());
                print("image_file_path:"+image_file_path);
                JSONObject callback = new JSONObject();
                try {
                    callback.put("msg_id", "ImagePickerResult");
                    callback.put("file_path", image_file_path);
                    UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", callback.toString());
                } catch (JSONException e) {
                    error("ImagePickerResult error.");
                }
            }
        }
    }

    public void CopyToClipboard(final String playerId){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is placed on the clipboard under the label "playerId" from the UI
                // thread.
                ClipData clipData = ClipData.newPlainText("playerId", playerId);
                clipboardManager.setPrimaryClip(clipData);
            }
        });
    }

    public String GetImei(){
        return "";
    }

    public boolean IsPermissionAllow(HashMap map){
        // Runtime permissions exist from API 23, so older devices report true; on newer ones a map
        // without a "permission" key reports false.
        if(Build.VERSION.SDK_INT>=23){
            if (map.containsKey("permission")){
                String permission = (String) map.get("permission");
                int nCode = checkSelfPermission(permission);
                return nCode == PackageManager.PERMISSION_GRANTED;
            }
            return false;
        }else{
            return true;
        }
    }

    /*
        Helper method
     */
    private static void print(String log){
        // Both print and error log at error level under the same tag, so debug traces and failures
        // share one filter.
        Log.e("@obvifen-log", log);
    }

    private static void error(String log) {
        Log.e("@obvifen-log", log);
    }

    /**
     * Accepts a bundle only if it is non-null and every value is non-null with a non-empty string
     * form; the first bad key is named in a toast and false is returned. An empty bundle passes.
     */
    private Boolean checkBundleNull(Bundle data) {
        if (data == null) {
            Toast.makeText(getApplicationContext(), "bundle is null", Toast.LENGTH_SHORT).show();
            return false;
        }
        Set<String> sets = data.keySet();
        for (String key : sets) {
            if (data.get(key) == null) {
                Toast.makeText(getApplicationContext(), key + "'s value is null", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (data.get(key).toString().equals("")) {
                Toast.makeText(getApplicationContext(), key + "'s value is \"\"", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public String getUdUsAppId(){
        String sdk_app_id = "";
        try {
            ApplicationInfo applicationInfo = app.getPackageManager().
                    getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // The meta-data value is converted with toString, so a numeric manifest value comes
            // back as its decimal text.
            sdk_app_id = bundle.get("QD_US_APPID").toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sdk_app_id;
    }

    public String getUdUsAppSecret(){
        String sdk_app_secret = "";
        try {
            ApplicationInfo applicationInfo = app.getPackageManager().
                    getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            sdk_app_secret = bundle.get("QD_US_APPKEY").toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sdk_app_secret;
    }

    /*
    退出游戏
     */
    private void Exitgame(){
        // The SDK is told to exit first, then Unity receives QuitApp so the game can close itself.
        QCentroSDK.getInstance().exitGame();
        UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", String.format(NativeMessageFormat,"QuitApp"));
    }

    private void initSdk() {
        print(String.format("initSdk commonAppId:%s", _commonAppId));
        // Sends the "init_sdk_s2" statistics event to Unity before the SDK init is posted.
        JSONObject statisticData = new JSONObject();
        try {
            statisticData.put("msg_id", "SendLogForGamePoint");
            statisticData.put("action", "init_sdk_s2");
            statisticData.put("account", "");
            UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", statisticData.toString());
        } catch (JSONException e) {
        }
        // initSDK is posted to the UI thread, so it runs after onCreate returns; SDK results then
        // arrive through _commonCallback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCentroSDK.getInstance().initSDK(GameMainActivity.this, _commonAppId, _commonAppKey, _commonCallback);
            }
        });
    }

    private void initVideoSdk(String appId, String appName) {
        print("initVideoSdk begin...,appId = "+appId + ",appName = "+appName );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onResume(){
        print("onResume");
        // Each lifecycle override calls super first, then forwards a fixed code to doLifeCallback:
        // 1 resume, 2 pause, 3 start, 4 stop, 5 restart, 6 destroy, 7 new intent.
        super.onResume();
        doLifeCallback(1, null);
    }

    @Override
    protected void onPause(){
        print("onPause");
        super.onPause();
        doLifeCallback(2, null);
    }

    @Override
    protected void onStart() {
        print("onStart");
        super.onStart();
        doLifeCallback(3, null);
    }

    @Override
    protected void onStop() {
        print("onStop");
        super.onStop();
        doLifeCallback(4, null);
    }

    @Override
    protected void onRestart() {
        print("onRestart");
        super.onRestart();
        doLifeCallback(5, null);
    }

    @Override
    protected void onDestroy() {
        print("onDestory");
        super.onDestroy();
        doLifeCallback(6, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        print("onNewIntent");
        super.onNewIntent(intent);
        doLifeCallback(7, intent);
    }

    private void doLifeCallback(final int type, Intent intent) {
        // When the static can_life_callback flag is false, no lifecycle event reaches the SDK.
        if(!can_life_callback){
            return;
        }
        // 此处只列出部分生命周期需要处理的回调
        switch (type) {
            case 1:
                QCentroSDK.getInstance().onResume();
                break;
            case 2:
                QCentroSDK.getInstance().onPause();
                break;
            case 3:
                QCentroSDK.getInstance().onStart();
                break;
            case 4:
                QCentroSDK.getInstance().onStop();
                break;
            case 5:
                QCentroSDK.getInstance().onRestart();
                break;
            case 6:
                QCentroSDK.getInstance().onDestroy();
                break;
            case 7:
                // Only code 7 carries an intent; all other codes are called with null.
                QCentroSDK.getInstance().onNewIntent(intent);
            default:
                break;
        }
    }

    private static JSONObject String2Json(String param){
        // Returns null for a null or empty string and for text that is not valid JSON, after
        // logging the parse error.
        JSONObject job = null;
        if(param != null && !param.equals("")){
            try {
                job = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return job;
    }

    public void CommandHandler(final int cmd, final String json) {
        // Everything in the switch runs later on the UI thread, so this method returns before the
        // command completes; results come back to Unity as messages.
        print("CommandHandler "+cmd+ "json="+(json != null ?json:"null"));
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 此处只列出部分命令的回调处理逻辑
                    switch (cmd) {
                        case GameCommand.OnUnityEngineLoaded:
                            OnUnityEngineLoaded();
                            break;
                        case GameCommand.Login:
                            // The "arouse_sdk" statistics event is sent before the SDK login
                            // screen opens; the login result arrives later as a login callback
                            // code.
                            JSONObject statisticData = new JSONObject();
                            try {
                                statisticData.put("msg_id", "SendLogForGamePoint");
                                statisticData.put("action", "arouse_sdk");
                                statisticData.put("account", "");
                                UnityPlayer.UnitySendMessage("AppRoot", "ReceiveNativeMessage", statisticData.toString());
                            } catch (JSONException e) {
                            }
                            QCentroSDK.getInstance().loginSDK();
                            break;
                        case GameCommand.QuitApp: // 通知渠道SDK退出游戏
                            QCentroSDK.getInstance().exitSDK();
                            break;
                        case GameCommand.Logout: // 渠道SDK登出账号
                            QCentroSDK.getInstance().logoutSDK();
                            break;
                        case GameCommand.LogEvent:
                            break;
                        case GameCommand.LogGameAction: // 上传账号游戏相关数据
                            LogGameAction(String2Json(json));
                            break;
                        case GameCommand.Pay: // 支付接口
                            Pay(String2Json(json));
                            break;
                        case GameCommand.OpenWebus: // 打开蜗点
                            JSONObject webus_json = String2Json(json);
                            // The SDK's openWebus is called only when the JSON has a "webusAction"
                            // key, and the whole object is passed on as a flat map.
                            if(webus_json.has("webusAction")){
                                QCentroSDK.getInstance().openWebus(Json2Map(webus_json));
                            }
                            break;
                        case GameCommand.CheckAntiStatus: // 主动访问防沉迷状态
                            QCentroSDK.getInstance().checkAntiStatus();
                            break;
                        case GameCommand.OpenPayLimit: // 展示支付提示
                            QCentroSDK.getInstance().openPayLimit();
                            break;
                        case GameCommand.OpenRealView: // 打开实名充值浮标
                            QCentroSDK.getInstance().openRealView();
                            break;
                        case GameCommand.InitVideoSDK: // Initialize video ad SDK
                            JSONObject videoSdkjson = String2Json(json);
                            try {
                                String appid = videoSdkjson.getString("appId");
                                String appname = videoSdkjson.getString("appName");
                                initVideoSdk(appid, appname);
                            }catch (JSONException e){
                                print("InitVideoSDK json params error!");
                                e.printStackTrace();
                            }
                            break;
                        case GameCommand.LoadRewardVideo: // Load play reward ad
                            try {
                                runOnUiThread(new Runnable() {
                                    JSONObject args = String2Json(json);
                                    String codeId = args.getString("codeId");
                                    int rewardNumber = args.getInt("rewardAmount");
                                    String rewardName = args.getString("rewardName");
                                    String userid = args.getString("userId");
                                    @Override
                                    public void run() {
                                    }
                                });
                            }catch (JSONException e){
                                print("LoadRewardVideo json params error!");
                                e.printStackTrace();
                            }
                            break;
                        case GameCommand.PlayRewardVideo:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            break;
                        case GameCommand.ScanFile: // 安卓端扫描媒体库(前提，已获得读写SD卡权限)
                            try {
                                JSONObject fileJson = String2Json(json);
                                // Asks the media scanner to index one file path so it shows up in
                                // galleries; any MIME type is accepted, and no completion callback
                                // is registered.
                                String file = fileJson.getString("file");
                                MediaScannerConnection.scanFile(_context, new String[]{file}, null, null);
                            } catch (JSONException e) {
                            }
                            break;
                        case GameCommand.StartVibrate://震动
                            try {
                                JSONObject jsonVibr = String2Json(json);
                                // "time" is the vibration length in milliseconds, passed to the
                                // one-shot vibrate(long) call.
                                int time = jsonVibr.getInt("time");
                                _vibrator.vibrate(time);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case GameCommand.OpenUrlOnDefaultBrowser://在默认浏览器中打开页面
                            OpenUrlOnDefaultBrowser(String2Json(json));
                            break;
                        case GameCommand.CleanAdResource:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            break;
                        case GameCommand.StopVibrate:
                            // Stops any vibration started by StartVibrate.
                            _vibrator.cancel();
                            break;
                        case GameCommand.ImagePicker: // 图片选取
                            DoImagePicker(String2Json(json));
                            break;
                        case GameCommand.CheckPermission://请求权限
                            DoCheckPermission(String2Json(json));
                            break;
                        case GameCommand.GetSHA1:
                            GetSHA1();
                            break;
                        case GameCommand.CallVoice: // 语音
                            // Voice commands pass the parsed JSON to the VoiceManager that was set
                            // up in onCreate.
                            VoiceManager.getInstance().CallVoice(String2Json(json));
                            break;
                        default:
                            print("Unspecified command handler " + cmd);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread and returns at once; GetSdkTag yields sdktag, and any other
     * command logs a warning and returns null.
     */
    public String CommandHandlerRet(int cmd, String json) {
        String callbackInfo = null;
        try {
            switch (cmd) {
                case GameCommand.GetSdkTag:
                    callbackInfo = sdktag;
                    break;
                default:
                    Log.w("GameLog", "Unspecified command handler " + cmd);
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return callbackInfo;
    }

    /**
     * Copies only top-level keys; nested objects and arrays stay as JSONObject or JSONArray values
     * in the map.
     */
    private static Map Json2Map(JSONObject json) {
        Map map = new HashMap();
        try {
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                map.put(key, json.get(key));
            }
        } catch (JSONException e) {
        }
        return map;
    }

    private void LogGameAction(JSONObject json) {
        try {
            // 获取游戏动作数据
            int action = json.getInt("action");
            // The action number is an index into GAME_ACTION's declaration order, e.g. 0 picks the
            // first constant; actions other than the six listed below do nothing.
            GAME_ACTION gAction = GAME_ACTION.values()[action];
            switch (gAction){
                case LOAD_RESOURCE: // 上传进入游戏的动作数据
                case LOGIN_GAME: // 上传登录游戏的动作数据
                case SELECT_SERVER: // 上传选服的动作数据
                    QCentroSDK.getInstance().sendStatistics(gAction);
                    break;
                case CREATE_ROLE: // 上传创建角色的动作数据
                case ROLE_LEVEL_UP: // 上传角色等级更新的动作数据
                case ENTER_SERVER: // 上传进入服务器的动作数据
                    // 进入服务器，检测是否在防沉迷时间内
                    if (gAction == GAME_ACTION.ENTER_SERVER) {
                        // Entering a server also triggers an anti-addiction status check, whose
                        // answer arrives as the ANTI_ADDICTION callback and becomes an AntiSign
                        // message.
                        QCentroSDK.getInstance().checkAntiStatus();
                    }

                    UserData userData = new UserData();

                    // 设置游戏动作类型
                    userData.type = gAction;

                    // All eight role fields are required; a missing key throws JSONException, so
                    // no user data is uploaded, although the anti-addiction check above has
                    // already been made.
                    userData.roleId = json.getString("roleId"); // 角色ID
                    userData.roleName = json.getString("roleName");// 角色昵称
                    userData.userId = json.getString("userId"); // 用户登录渠道SDK时的UID
                    userData.userName = json.getString("userName"); // 用户登录渠道SDK时的用户名
                    userData.serverId = json.getString("serverId"); // 当前游戏服ID
                    userData.serverName = json.getString("serverName"); // 当前游戏服名称
                    userData.roleCTime = json.getString("roleCTime"); // 角色创建的时间
                    userData.roleLevel = json.getString("roleLevel"); // 角色的当前等级

                    // 上传数据至统计后台
                    QCentroSDK.getInstance().uploadUserData(userData);
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void Pay(JSONObject json) {
        try {
            // Every field is required; a missing key or wrong type throws JSONException before pay
            // is called, so no order is sent. The exchange ratio is read as a double and narrowed
            // to float.
            PayData payData = new PayData();
            payData.price = json.getInt("price"); // 商品的价格
            payData.amount = json.getInt("amount"); // 商品的个数
            payData.roleId = json.getString("roleId"); // 角色ID
            payData.userId = json.getString("userId"); // 用户ID
            payData.serverId = json.getString("serverId"); // 游戏服ID
            payData.userName = json.getString("userName"); // 用户名
            payData.roleName = json.getString("roleName"); // 角色名
            payData.serverName = json.getString("serverName"); // 游戏服名
            payData.moneyName = json.getString("moneyName"); // 游戏币的名字
            payData.exchange = (float) json.getDouble("exchange"); // 游戏币与真实货币的兑换比例
            payData.desc = json.getString("desc");// 商品的描述
            payData.order = json.getString("order");// CP侧的订单号
            payData.extra = json.getString("extra");// CP侧附加信息
            QCentroSDK.getInstance().pay(payData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built in onCreate before initSdk reads it; it stays the single receiver of SDK result codes.
     */
    private ICommonCallback _commonCallback = null;

    /**
     * Splash views are removed and cleared by OnUnityEngineLoaded.
     */
    LinearLayout _splashBg = null;
    ImageView _splashImage = null;

    /**
     * Static and public, so any code can stop lifecycle forwarding to the SDK; it starts true.
     */
    public static boolean can_life_callback = true;
}
