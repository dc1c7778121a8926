// Stand-in for the CS channel SDK's HTTP answer callback, which can't be had here.
package com.cs.csgamesdk.http.utils;

/**
 * Answer of a CS93GameSDKMasterAsyTask request: the body, or onCancel on any failure.
 */
public interface CSMasterHttpCallBack {
    void onResponse(String response);

    void onCancel();
}
