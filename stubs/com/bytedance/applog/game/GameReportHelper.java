// Stand-in for ByteDance AppLog's GameReportHelper (the real analytics SDK can't be had here).
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

/** Game events with the real SDK's event names and param keys, recorded through AppLog. */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.onEventV3("register", AppLog.params("method", method, "is_success", isSuccess));
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.onEventV3("log_in", AppLog.params("method", method, "is_success", isSuccess));
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.onEventV3("purchase", AppLog.params("content_type", contentType, "content_name", contentName,
                "content_id", contentId, "content_num", contentNum, "payment_channel", paymentChannel,
                "currency", currency, "is_success", isSuccess, "currency_amount", currencyAmount));
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.onEventV3("update_level", AppLog.params("lev", level));
    }

    public static void onEventCreateGameRole(String gameRoleId) {
        AppLog.onEventV3("create_gamerole", AppLog.params("gamerole_id", gameRoleId));
    }
}
