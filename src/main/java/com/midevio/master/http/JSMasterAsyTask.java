/*
 * Both doPost forms wrap their send step in a Request and pass it to run. run starts a new thread
 * for each call, sends the request there, and posts the result to a Handler on the main looper.
 * The map form converts values to Strings and calls HttpRequestUtil.doRequest, and the body form
 * passes the prepared text to sendPost. An exception is logged and becomes a null result, so the
 * callback treats it like an empty answer.
 */
package com.midevio.master.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.utils.LogUtil;
import com.obvifen.service.utils.HttpRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts to the server on a worker thread and answers on the UI thread; any failure, or an empty
 * answer, is onCancel.
 */
public class JSMasterAsyTask {

    public static JSMasterAsyTask newInstance() {
        return new JSMasterAsyTask();
    }

    /**
     * Sends the params as a form; null values are left out.
     */
    public void doPost(final String url, Map<String, Object> params, JSMasterHttpCallBack callBack) {
        // Built before the thread starts, so later changes to params do not reach the request.
        final Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        run(new Request() {
            @Override
            public String send() throws Exception {
                return HttpRequestUtil.doRequest(url, form);
            }
        }, callBack);
    }

    /**
     * Sends a body that is already a form, such as CSHttpUtil.prepareParam gives.
     */
    public void doPost(final String url, final String body, JSMasterHttpCallBack callBack) {
        run(new Request() {
            @Override
            public String send() {
                return HttpRequestUtil.sendPost(url, body, 30000);
            }
        }, callBack);
    }

    private interface Request {
        String send() throws Exception;
    }

    private void run(final Request request, final JSMasterHttpCallBack callBack) {
        // Created on the calling thread but bound to the main looper, so callbacks reach the UI
        // thread whichever thread called doPost.
        final Handler handler = new Handler(Looper.getMainLooper());
        // One new thread per request, with no pool or limit, and nothing can cancel it once
        // started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = request.send();
                } catch (Exception e) {
                    LogUtil.e("JSMasterAsyTask", "request failed: " + e);
                }
                final String result = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isEmpty is true for both null and "", so a failed send and an empty body
                        // both end in onCancel.
                        if (TextUtils.isEmpty(result)) {
                            callBack.onCancel();
                        } else {
                            callBack.onResponse(result);
                        }
                    }
                });
            }
        }).start();
    }
}
