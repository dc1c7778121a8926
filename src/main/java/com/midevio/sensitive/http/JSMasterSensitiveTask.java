/*
 * Posts a sensitive-content check and maps the JSON reply into a SensitiveInfo for the caller's
 * callback. Each doRequest creates a new JSMasterAsyTask, which is stored in a field that the next
 * call replaces, and posts the channel's build and paramBuild results. The reply's "sentence"
 * becomes the role name, and a non-empty "list" array marks the result sensitive.
 */
package com.midevio.sensitive.http;

import com.midevio.master.http.JSMasterAsyTask;
import com.midevio.sensitive.callback.JSSensitiveCallBack;
import com.midevio.sensitive.callback.JSSensitiveHttpCallBack;
import com.midevio.sensitive.entity.SensitiveInfo;
import com.midevio.sensitive.entity.collect.JSSensiviveDataChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class JSMasterSensitiveTask {

    private JSMasterAsyTask task;

    public static JSMasterSensitiveTask newInstance() {
        return new JSMasterSensitiveTask();
    }

    public void doRequest(JSSensiviveDataChannel channel, final JSSensitiveCallBack callBack) {
        task = JSMasterAsyTask.newInstance();
        task.doPost(channel.build(), channel.paramBuild(), new JSSensitiveHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    SensitiveInfo info = new SensitiveInfo();
                    JSONObject obj = new JSONObject(response);
                    info.setnRoleName(obj.getString("sentence"));
                    if (obj.getJSONArray("list").length() > 0) {
                        info.setSensitive(true);
                    } else {
                        info.setSensitive(false);
                    }
                    callBack.onSuccess(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is malformed or lacks "sentence" or "list" ends here, so
                    // onSuccess is skipped and the parser message is passed on instead.
                    callBack.onFailed(e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                // A cancel reaches the caller as onFailed with an empty message, because there is
                // no separate cancel callback.
                callBack.onFailed("");
            }
        });
    }
}
