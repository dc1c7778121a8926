/*
 * Holds the fields that describe one ad-funded payment: who pays, how much, which product, server
 * and role, and which ad channel and game it belongs to. Every field is a String that stays null
 * until its setter runs. productId and gid have setters only, so their values are visible outside
 * only through toString.
 */
package com.midevio.master.entity;

/**
 * What the server needs to create the order of an ad-funded payment.
 */
public class JSMasterAdOrderInfo {
    private String userId;
    private String username;
    /**
     * Kept as text; no parsing or format check is done here.
     */
    private String money;
    private String productId;
    /**
     * Left out of toString, so it never appears in logs built from that method.
     */
    private String extra_info;
    private String _server_id;
    private String _server_name;
    private String role_id;
    private String role_name;
    private String ad_channel;
    private String channel_code;
    private String game_id;
    private String gid;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public String get_server_id() {
        return _server_id;
    }

    public void set_server_id(String _server_id) {
        this._server_id = _server_id;
    }

    public String get_server_name() {
        return _server_name;
    }

    public void set_server_name(String _server_name) {
        this._server_name = _server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getAd_channel() {
        return ad_channel;
    }

    public void setAd_channel(String ad_channel) {
        this.ad_channel = ad_channel;
    }

    public String getChannel_code() {
        return channel_code;
    }

    public void setChannel_code(String channel_code) {
        this.channel_code = channel_code;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * Unset fields print as "null"; server and role are written as id/name pairs, for example
     * server=7/S7.
     */
    @Override
    public String toString() {
        return "JSMasterAdOrderInfo{userId=" + userId + ", username=" + username + ", money=" + money
                + ", productId=" + productId + ", server=" + _server_id + "/" + _server_name
                + ", role=" + role_id + "/" + role_name + ", ad_channel=" + ad_channel
                + ", channel_code=" + channel_code + ", game_id=" + game_id + ", gid=" + gid + "}";
    }
}
