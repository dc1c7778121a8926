// Stand-in for the CS channel SDK's sign-in and billing service, which can't be had here.
package com.cs.csgamesdk.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cs.csgamesdk.entity.CSGamePayInfo;
import com.cs.csgamesdk.entity.Entrydata;
import com.cs.csgamesdk.entity.GameParams;
import com.cs.csgamesdk.http.CS93GameSDKMasterAsyTask;
import com.cs.csgamesdk.http.response.LoginResponse;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.ui.AccountManagerFragment;
import com.cs.csgamesdk.util.UniqueIDUtil;
import com.cs.csgamesdk.widget.FloatMenuManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Channel SDK entry: login backed by the CS server, float menu, role reports, billing that answers unpaid. */
public class CSGameSDK {
    private static final String TAG = "CSGameSDK";
    private static final CSGameSDK INSTANCE = new CSGameSDK();

    /** Decides a payment. */
    public interface Billing {
        void pay(Activity activity, CSGamePayInfo payInfo, CSCallback<Integer> callback);
    }

    /** The channel billing can't be reached here, so every order stays unpaid. */
    public static final Billing UNPAID = new Billing() {
        @Override
        public void pay(Activity activity, CSGamePayInfo payInfo, final CSCallback<Integer> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
        }
    };

    /** Billing used by doPay; only a test may replace it. */
    public static Billing billing = UNPAID;

    public interface LogoutListener {
        void onLogout();
    }

    private Activity activity;
    private GameParams params;
    private LogoutListener logoutListener;
    private LoginResponse.Data account;
    private Entrydata lastRole;
    private String deviceId = "";

    public static CSGameSDK defaultSDK() {
        return INSTANCE;
    }

    public void init(Activity activity, GameParams params) {
        this.activity = activity;
        this.params = params;
        Log.i(TAG, "init " + params);
        // The device id: the kept one, else a new one from the CS server, which is then kept.
        UniqueIDUtil.getUniqueId(activity, new CSCallback<String>() {
            @Override
            public void onSuccess(int code, String id) {
                deviceId = id;
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public void dataActive(Activity activity) {
        Log.i(TAG, "dataActive " + activity.getClass().getSimpleName());
    }

    public void setOnLogoutListener(LogoutListener listener) {
        this.logoutListener = listener;
    }

    /** "cs_" + the game id given to init, "" without one. */
    public String getChannel(Context context) {
        String gameId = params == null ? null : params.getGameId();
        String channel = TextUtils.isEmpty(gameId) ? "" : "cs_" + gameId;
        Log.i(TAG, "getChannel " + channel);
        return channel;
    }

    /** Asks the player to confirm; "Log in" posts the device id to the CS server. */
    public void login(final Context context, final CSCallback<LoginResponse> callback) {
        String message = "Log in with the CS account of device " + deviceId + "?";
        Log.i(TAG, "login dialog: " + message);
        confirm(context, "CS login", message, "Log in", new Runnable() {
            @Override
            public void run() {
                requestLogin(context, deviceId, callback);
            }
        }, callback);
    }

    private void requestLogin(Context context, String deviceId, final CSCallback<LoginResponse> callback) {
        Map<String, Object> form = new HashMap<>();
        form.put("device_id", deviceId);
        CS93GameSDKMasterAsyTask.newInstance().doPost(context, "http://api.sdkhost.example/sdk/login", form, null, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                LoginResponse login = null;
                try {
                    JSONObject json = new JSONObject(response);
                    if ("1".equals(json.optString("code")) && json.optJSONObject("data") != null) {
                        login = LoginResponse.fromJson(json.getJSONObject("data"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "bad login answer");
                }
                if (login == null) {
                    Log.i(TAG, "login refused: " + response);
                    callback.onFailure();
                    return;
                }
                account = login.getData();
                Log.i(TAG, "login ok user_id=" + account.getUser_id() + " username=" + account.getUsername());
                callback.onSuccess(1, login);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "login failed: no answer");
                callback.onFailure();
            }
        });
    }

    /** Shows the float menu on the init activity once an account is logged in. */
    public void checkLogin() {
        Log.i(TAG, "checkLogin loggedIn=" + (account != null));
        if (account != null && activity != null) {
            FloatMenuManager.getInstance().showFloatMenu(activity);
        }
    }

    public void doPay(Activity activity, CSGamePayInfo payInfo, CSCallback<Integer> callback) {
        Log.i(TAG, "doPay " + payInfo);
        billing.pay(activity, payInfo, callback);
    }

    public void reportRole(Activity activity, Entrydata data) {
        lastRole = data;
        Log.i(TAG, "reportRole " + data);
    }

    public void gameOnline(Context context, boolean online) {
        Log.i(TAG, "gameOnline " + online);
    }

    public void enterdataTimer(Activity activity, Entrydata data) {
        Log.i(TAG, "enterdataTimer " + data);
    }

    /** Logout asked by the game: clears the account, hides the menu, then tells the listener. */
    public void logout(Context context, AccountManagerFragment.AccountManagerListener listener) {
        clearAccount("logout");
        if (listener != null) {
            listener.onLogoutListener();
        }
    }

    /** Logout from the float menu's button: fires the listener set by setOnLogoutListener. */
    public void logoutFromFloatMenu() {
        clearAccount("float menu logout");
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    private void clearAccount(String why) {
        Log.i(TAG, why + " username=" + (account == null ? "" : account.getUsername()));
        account = null;
        FloatMenuManager.getInstance().hideFloatMenu();
    }

    public void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public void onDestroy(Context context) {
        Log.i(TAG, "onDestroy");
    }

    /** "Quit" answers onSuccess(1, "quit"), "Cancel" onFailure. */
    public void quit(Context context, final CSCallback<String> callback) {
        confirm(context, "Quit", "Quit the game?", "Quit", new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(1, "quit");
            }
        }, callback);
    }

    /** Dialog closed only by its buttons: the positive one runs yes, "Cancel" answers onFailure. */
    private static void confirm(Context context, final String title, String message, String yesText,
                                final Runnable yes, final CSCallback<?> callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, title + " confirmed");
                        yes.run();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, title + " cancelled");
                        callback.onFailure();
                    }
                })
                .show();
    }

    public Entrydata getLastRole() {
        return lastRole;
    }
}
