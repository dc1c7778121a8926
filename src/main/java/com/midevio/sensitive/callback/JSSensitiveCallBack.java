package com.midevio.sensitive.callback;

import com.midevio.sensitive.entity.SensitiveInfo;

/**
 * Result of a sensitive-word check; onFailed gets the reason, "" when the request failed.
 */
public interface JSSensitiveCallBack {
    void onSuccess(SensitiveInfo info);

    void onFailed(String msg);
}
