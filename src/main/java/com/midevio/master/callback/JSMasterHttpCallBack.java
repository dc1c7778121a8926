package com.midevio.master.callback;

/**
 * Answer of a server request, on the UI thread. onCancel means the request failed.
 */
public interface JSMasterHttpCallBack {
    void onResponse(String response);

    void onCancel();
}
