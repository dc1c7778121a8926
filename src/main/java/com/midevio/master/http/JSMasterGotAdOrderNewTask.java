/*
 * Sends a prepared form body to the AD_ORDER address through JSMasterAsyTask and turns the JSON
 * answer into a JSMasterGotAdPayInfo for the caller's callback, which runs on the UI thread.
 */
package com.midevio.master.http;

import android.content.Context;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterGotAdPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the order of an ad-funded payment.
 */
public class JSMasterGotAdOrderNewTask {

    /**
     * The context is ignored; each call returns a new task.
     */
    public static JSMasterGotAdOrderNewTask newInstance(Context context) {
        return new JSMasterGotAdOrderNewTask();
    }

    /**
     * param is the prepared form body. A code other than 1, or a failed request, is onFailed.
     */
    public void doRequest(Context context, String param, final JSMasterCallBack<JSMasterGotAdPayInfo> callBack) {
        JSMasterAsyTask.newInstance().doPost(JSMasterHttp.AD_ORDER, param, new JSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt gives 0 for a missing code, so such an answer fails with code 0 and
                    // the msg, which is empty when absent.
                    if (json.optInt("code") != 1) {
                        callBack.onFailed(new JSMasterErrorInfo(json.optInt("code"), json.optString("msg")));
                        return;
                    }
                    JSMasterGotAdPayInfo info = new JSMasterGotAdPayInfo();
                    // A missing data object or order_id throws JSONException and ends in onFailed
                    // with -1.
                    info.setOrder_id(json.getJSONObject("data").getString("order_id"));
                    callBack.onSuccess(info);
                } catch (JSONException e) {
                    callBack.onFailed(new JSMasterErrorInfo(-1, "bad answer: " + response));
                }
            }

            @Override
            public void onCancel() {
                // Reached after a send that throws or an empty answer.
                callBack.onFailed(new JSMasterErrorInfo(-1, "network error"));
            }
        });
    }
}
