/*
 * Holds the order_id that JSMasterGotAdOrderNewTask reads from the data object of a server answer
 * whose code is 1.
 */
package com.midevio.master.entity.pay;

/**
 * The server's order for an ad-funded payment.
 */
public class JSMasterGotAdPayInfo {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    @Override
    public String toString() {
        return "JSMasterGotAdPayInfo{order_id=" + order_id + "}";
    }
}
