// Stand-in for TopOn's AdError (the real ad SDK can't be had here).
package com.anythink.core.api;

/** An ad failure: a code and a description. */
public class AdError {
    private final String mCode;
    private final String mDesc;

    public AdError(String code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    public String getFullErrorInfo() {
        return "code[ " + mCode + " ],desc[ " + mDesc + " ]";
    }
}
