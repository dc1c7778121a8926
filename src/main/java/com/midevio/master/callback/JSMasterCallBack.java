package com.midevio.master.callback;

import com.midevio.master.entity.JSMasterErrorInfo;

/**
 * Result of a JSMaster call: one of the two methods is called once.
 */
public interface JSMasterCallBack<T> {
    void onSuccess(T t);

    void onFailed(JSMasterErrorInfo errorInfo);
}
