/*
 * Describes the game's role for submitUserInfo and as the cpUserInfo of a JSMasterCpPayInfo. Most
 * fields are text. power is an int, and roleCTime and cpTimestamp are longs, so they start at 0
 * rather than null and an unset value looks the same as a real 0. No field is checked or converted
 * here.
 */
package com.midevio.master.entity.user;

/**
 * The game's role as it is reported to the channel and used in payments.
 */
public class JSMasterPlatformSubUserInfo {
    private String userName;
    private String roleId;
    private String roleName;
    /**
     * A level held as text, for example "35".
     */
    private String gameLevel;
    private String vipLevel;
    private int power;
    private String firstRechargeAmount;
    private String totalRechargeAmount;
    private String zoneId;
    private String zoneName;
    /**
     * A long stored as the caller gives it; this class fixes no unit.
     */
    private long roleCTime;
    /**
     * Stored together with cpTimestamp; this class neither computes nor checks it.
     */
    private String cpSign;
    private long cpTimestamp;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public void setGameLevel(String gameLevel) {
        this.gameLevel = gameLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getFirstRechargeAmount() {
        return firstRechargeAmount;
    }

    public void setFirstRechargeAmount(String firstRechargeAmount) {
        this.firstRechargeAmount = firstRechargeAmount;
    }

    public String getTotalRechargeAmount() {
        return totalRechargeAmount;
    }

    public void setTotalRechargeAmount(String totalRechargeAmount) {
        this.totalRechargeAmount = totalRechargeAmount;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getCpSign() {
        return cpSign;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public long getCpTimestamp() {
        return cpTimestamp;
    }

    public void setCpTimestamp(long cpTimestamp) {
        this.cpTimestamp = cpTimestamp;
    }
}
