package com.midevio.sensitive.callback;

import com.midevio.master.callback.JSMasterHttpCallBack;

/**
 * The server answer of a sensitive-word check, as the JSMaster request task hands it on.
 */
public interface JSSensitiveHttpCallBack extends JSMasterHttpCallBack {
}
