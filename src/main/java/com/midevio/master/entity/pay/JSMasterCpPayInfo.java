/*
 * Carries one payment from the game to a channel adapter's doPayBySDK, which logs it through
 * toString. Every field is a String except cpUserInfo, the paying role. Nothing is checked or
 * converted here, so each adapter reads the amount text as it stands.
 */
package com.midevio.master.entity.pay;

import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;

/**
 * A payment as the game asks for it. amount is in yuan with two decimals, e.g. "6.00".
 */
public class JSMasterCpPayInfo {
    /**
     * Decimal text such as "6.00"; an adapter that needs a number must convert it itself.
     */
    private String amount;
    private String productId;
    private String productName;
    private String zoneId;
    private String zoneName;
    private String extraData;
    private String terminalId;
    /**
     * The game's own order id; null until set.
     */
    private String cpOrderId;
    /**
     * Left out of toString, so the role does not appear in pay logs.
     */
    private JSMasterPlatformSubUserInfo cpUserInfo;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public JSMasterPlatformSubUserInfo getCpUserInfo() {
        return cpUserInfo;
    }

    public void setCpUserInfo(JSMasterPlatformSubUserInfo cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    /**
     * Unset fields print as "null"; the zone is written as id/name, for example zone=1/S1.
     */
    @Override
    public String toString() {
        return "JSMasterCpPayInfo{amount=" + amount + ", productId=" + productId + ", productName=" + productName
                + ", zone=" + zoneId + "/" + zoneName + ", extraData=" + extraData + ", terminalId=" + terminalId
                + ", cpOrderId=" + cpOrderId + "}";
    }
}
