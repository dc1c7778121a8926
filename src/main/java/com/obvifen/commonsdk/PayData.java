package com.obvifen.commonsdk;

/**
 * One purchase as the game describes it; handed to QCentroSDK.pay.
 */
public class PayData {
    /** Price of one item, in whole yuan. */
    public int price;
    /** Number of items. */
    public int amount;
    public String roleId;
    public String userId;
    public String serverId;
    public String userName;
    public String roleName;
    public String serverName;
    /** Name of the game currency. */
    public String moneyName;
    /** Game currency per yuan. */
    public float exchange;
    /** Product description, shown as the product name. */
    public String desc;
    /** The game's (CP) order id. */
    public String order;
    /** Extra data of the game, given back with the order. */
    public String extra;
}
