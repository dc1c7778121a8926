/*
 * Exposes methods to a WebView page's JavaScript so the page can show a toast, open the dialer
 * with a number, or open a QQ chat. The page calls ObvifenJSLinker with an action name and a data
 * string; the name is looked up in a map filled by the constructor, the matching private helper
 * runs, and "SUCCESS" or "FAIL" is returned. The Context sits in a static field, so every instance
 * uses the one passed to the latest constructor.
 */
package com.obvifen.service.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

/**
 * Bridge exposed to page JavaScript. Only the two-argument ObvifenJSLinker dispatches actions.
 */
public class QdJSLinker {
    /**
     * Filled once per instance in initLinker.
     */
    private HashMap<String,Integer> actionCodes;
    /**
     * Shared by all instances and replaced by each constructor call.
     */
    private static Context mContext;
    private static String TAG = QdJSLinker.class.getSimpleName();
    public QdJSLinker(Context context) {
        initLinker(context);
    }

    private void initLinker(Context context) {
        QdJSLinker.mContext = context;

        // Maps the action names the page sends to the switch cases in ObvifenJSLinker. Keep both
        // in step.
        actionCodes = new HashMap<>();
        actionCodes.put("toastMessage",1);
        actionCodes.put("makeCall",2);
        actionCodes.put("startDialog",3);
        actionCodes.put("mkqqDialog",4);

    }

    /**
     * An unknown or null action name leaves actionCode at 0 and returns "FAIL" with no side
     * effect. "SUCCESS" only means a helper ran; startQQDialog also returns normally when it
     * merely shows a toast.
     */
    @JavascriptInterface
    public String ObvifenJSLinker(String code , String data) {
        int actionCode = 0;
        if(actionCodes.containsKey(code)) {
            actionCode = actionCodes.get(code).intValue();
        }
        switch (actionCode) {
            case 1:
                toastMessage(data);
                break;
             case 2:
                 makeCall(data);
                 break;
             case 3:
                 startQQDialog(data,false);
                 break;
             case 4:
                 startQQDialog(data,true);
                 break;
            default:
                return "FAIL";
        }
        return "SUCCESS";
    }

    /**
     * This and the zero-argument overload let shorter calls succeed but always answer "FAIL" and
     * do nothing.
     */
    @JavascriptInterface
    public String ObvifenJSLinker( String code) {
        return "FAIL";
    }

    @JavascriptInterface
    public String ObvifenJSLinker() {
        return "FAIL";
    }

    private void toastMessage(String message){
        QdMakeLog.d(TAG,"H5 will toast a message");
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }



    private void startQQDialog(String qqnumber,boolean isWebQQ){
        QdMakeLog.d(TAG,"H5 will start normal qq dialog");
        final PackageManager packageManager = mContext.getPackageManager();
        // Scans installed packages for the mobile QQ package, stopping at the first match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        boolean hasInstalledQQ = false;
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    hasInstalledQQ = true;
                    break;
                }
            }
        }
        // Installed: opens the app chat scheme or, for the web variant, a web chat page. Not
        // installed: the web variant opens another web page, and the normal one only shows a
        // toast.
        if(hasInstalledQQ){
            if(!isWebQQ){
                String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin="+Uri.encode(qqnumber);
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
            }else {

                String webQqUrl = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin=" + Uri.encode(qqnumber);
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webQqUrl)));

            }
        }else{
            if(isWebQQ){
                String webQqUrl = "http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin="+Uri.encode(qqnumber);
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webQqUrl)));
            }else{
                Toast.makeText(mContext, "未安装手机QQ，无法打开会话", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void makeCall(String number){
        QdMakeLog.d(TAG,"H5 will makeCall");
        // ACTION_DIAL only fills the number into the dialer; the user still places the call.
        mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }
}
