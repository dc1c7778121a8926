package com.midevio.sensitive.entity.collect;

import com.midevio.master.http.JSMasterHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * A text to check for sensitive words: where to send it and with which params.
 */
public class JSSensiviveDataChannel {
    private final String content;

    public JSSensiviveDataChannel(String content) {
        this.content = content;
    }

    public String build() {
        return JSMasterHttp.SENSITIVE_CHECK;
    }

    public Map<String, Object> paramBuild() {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        return params;
    }
}
