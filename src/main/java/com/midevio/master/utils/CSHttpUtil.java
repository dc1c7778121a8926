/*
 * Builds a URL-encoded form body from a map, for the String form of JSMasterAsyTask.doPost.
 */
package com.midevio.master.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class CSHttpUtil {
    /**
     * Form body of the params, keys sorted: "a=1&b=x%20y". Null values are sent as "".
     */
    public static String prepareParam(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts keys so the same params always give the same text; a null key makes
        // TreeMap throw NullPointerException.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            try {
                // URLEncoder turns a space into "+", so {b=x y, a=1} gives "a=1&b=x+y".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this is not expected to run.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
