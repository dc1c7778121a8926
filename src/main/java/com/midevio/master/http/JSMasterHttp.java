package com.midevio.master.http;

/**
 * Addresses of the JSMaster server.
 */
public class JSMasterHttp {
    public static final String BASE_URL = "http://api.jsmaster.example";
    /** Checks a channel login and answers the JSMaster user. */
    public static final String USER_CHECK = BASE_URL + "/master/user/check";
    /** Creates the order of an ad-funded payment. */
    public static final String AD_ORDER = BASE_URL + "/master/ad/order";
    /** Reports a playback event of the ad of an order. */
    public static final String AD_REPORT = BASE_URL + "/master/ad/report";
    /** Checks a text against the sensitive-word list. */
    public static final String SENSITIVE_CHECK = BASE_URL + "/master/sensitive/check";
    /** The official H5 pay page; the query follows. */
    public static final String URL_OFFICIAL = BASE_URL + "/pay/h5?";
}
