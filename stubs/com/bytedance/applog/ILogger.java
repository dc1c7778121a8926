// Stand-in for ByteDance AppLog's ILogger (the real analytics SDK can't be had here).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
