// Stand-in for the CS SDK's DecryptUtil: it DECODES NOTHING and returns "" for any input (house rule: hidden strings are not decoded).
package com.cs.csgamesdk.util;

public class DecryptUtil {

    /** Always "", whatever the input; callers fall back to their other sources. */
    public static String decrypt(String encrypted) {
        return "";
    }
}
