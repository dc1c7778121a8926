// Stand-in for the CS channel SDK's background HTTP task, which can't be had here.
package com.cs.csgamesdk.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.obvifen.service.utils.HttpRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST on a worker thread through HttpRequestUtil; the answer is posted to the main looper.
 */
public class CS93GameSDKMasterAsyTask {
    private static final String TAG = "CS93GameSDKMasterAsyTask";

    public static CS93GameSDKMasterAsyTask newInstance() {
        return new CS93GameSDKMasterAsyTask();
    }

    /**
     * Null values are left out; the loading dialog (may be null) is shown until the answer arrives.
     * A body goes to onResponse, any failure (exception or no body) to onCancel.
     */
    public void doPost(Context context, final String url, Map<String, Object> params, final Dialog loading,
                       final CSMasterHttpCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        if (loading != null) {
            loading.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = HttpRequestUtil.doRequest(url, form);
                } catch (Throwable t) {
                    Log.e(TAG, "request " + url + " failed: " + t);
                }
                final String answer = body;
                try {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                            if (answer != null) {
                                callBack.onResponse(answer);
                            } else {
                                callBack.onCancel();
                            }
                        }
                    });
                } catch (Throwable t) {
                    Log.e(TAG, "post failed: " + t);
                }
            }
        }, TAG).start();
    }
}
