// Stand-in for ByteDance AppLog's GameReportHelper (the real analytics SDK can't be had here).
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

/** Game events, named after their methods, recorded through AppLog with the values given. */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.event("register", AppLog.params("method", method, "success", isSuccess));
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.event("login", AppLog.params("method", method, "success", isSuccess));
    }

    public static void onEventPurchase(String type, String name, String id, int number,
                                       String channel, String currency, boolean isSuccess, int amount) {
        AppLog.event("purchase", AppLog.params("type", type, "name", name, "id", id, "number", number,
                "channel", channel, "currency", currency, "success", isSuccess, "amount", amount));
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.event("update_level", AppLog.params("level", level));
    }

    public static void onEventCreateGameRole(String gameRoleId) {
        AppLog.event("create_game_role", AppLog.params("role_id", gameRoleId));
    }
}
