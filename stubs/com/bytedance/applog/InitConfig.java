// Stand-in for ByteDance AppLog's InitConfig (the real analytics SDK can't be had here).
package com.bytedance.applog;

/** Settings for AppLog.init: the app id (aid), the channel and the switches the caller sets. */
public class InitConfig {
    private final String mAid, mChannel;
    private int mUriConfig;
    private boolean mAutoTrack, mLogEnable, mPlay, mAutoStart = true;
    private ILogger mLogger;

    public InitConfig(String aid, String channel) {
        mAid = aid;
        mChannel = channel;
    }

    public void setUriConfig(int uriConfig) {
        mUriConfig = uriConfig;
    }

    public void setAutoTrackEnabled(boolean enabled) {
        mAutoTrack = enabled;
    }

    public void setLogEnable(boolean enable) {
        mLogEnable = enable;
    }

    public void setLogger(ILogger logger) {
        mLogger = logger;
    }

    public void setEnablePlay(boolean enable) {
        mPlay = enable;
    }

    public void setAutoStart(boolean autoStart) {
        mAutoStart = autoStart;
    }

    public String getAid() {
        return mAid;
    }

    public String getChannel() {
        return mChannel;
    }

    public boolean isLogEnable() {
        return mLogEnable;
    }

    public ILogger getLogger() {
        return mLogger;
    }

    @Override
    public String toString() {
        return "aid=" + mAid + " channel=" + mChannel + " uri=" + mUriConfig + " autoTrack=" + mAutoTrack
                + " play=" + mPlay + " autoStart=" + mAutoStart;
    }
}
