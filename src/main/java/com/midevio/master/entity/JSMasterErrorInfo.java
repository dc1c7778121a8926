/*
 * Immutable code and message given to onFailed; the request code here uses -1 for network or parse
 * failures and passes the server's code otherwise.
 */
package com.midevio.master.entity;

public class JSMasterErrorInfo {
    private int code;
    private String msg;

    public JSMasterErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "JSMasterErrorInfo{code=" + code + ", msg='" + msg + "'}";
    }
}
