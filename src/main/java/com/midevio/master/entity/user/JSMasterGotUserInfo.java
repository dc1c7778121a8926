/*
 * Filled by JSMasterBaseSDK.onGotUserInfo from the data object of a successful user check and
 * passed to the login callback; JSFloatViewManager displays its userName.
 */
package com.midevio.master.entity.user;

/**
 * The JSMaster server's answer to a checked channel login.
 */
public class JSMasterGotUserInfo {
    private String userId;
    private String userName;
    private String token;
    /**
     * The server's time field, kept as unparsed text.
     */
    private String timestamp;
    private String channelUid;
    /**
     * Empty text rather than null when the server sends no extra.
     */
    private String extra;
    /**
     * False when the server omits register, because optBoolean defaults to false.
     */
    private boolean register;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean getRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }
}
