/*
 * Drives the app's channel chain through Unity commands (101 login, 102 logout, 104 quit, 105 role
 * report, 106 pay), the lifecycle and direct JSMasterSDK and ToutiaoSDKUtil calls. Outcomes are
 * read back from three places: Unity messages, QCentroSDK callback codes parsed from the log, and
 * log lines written under each analytics tag. Every test starts from the activity AppTestBase
 * launched, with HTTP proxied to the shared server. Tests that change shared state (proxy port,
 * server username mapping, CSGameSDK.billing, the SDK config map, ToutiaoSDKUtil's context) put it
 * back in a finally block, so the next test sees the defaults.
 */
package com.obvifen.t20.androidu3d_obvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.ToutiaoSDKUtil;
import com.lib.jsmaster.sdk.JSMasterSDK;
import com.midevio.master.api.JSMasterBaseSDK;
import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The channel chain GameMainActivity -> QCentroSDK -> JSMasterSDK -> CSGameSDK. */
public class ChannelJobsTest extends AppTestBase {
    /**
     * A JSON fragment without braces that stops at the "roleLevel": key, so each test appends a
     * quoted level and the closing brace; "{\"action\":3," + ROLE + "\"1\"}" gives a complete role
     * object at level "1".
     */
    private static final String ROLE = "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"userId\":\"u1\",\"userName\":\"n1\","
            + "\"serverId\":\"s1\",\"serverName\":\"S1\",\"roleCTime\":\"1700000000\",\"roleLevel\":";
    /**
     * A complete order for command 106; paidPayRunsAnalytics expects its price of 6 back as the
     * Toutiao "amount":6 entry.
     */
    private static final String PAY = "{\"price\":6,\"amount\":1,\"roleId\":\"r1\",\"userId\":\"u1\",\"serverId\":\"s1\","
            + "\"userName\":\"n1\",\"roleName\":\"Hero\",\"serverName\":\"S1\",\"moneyName\":\"gold\",\"exchange\":10,"
            + "\"desc\":\"60 gold\",\"order\":\"cp-1\",\"extra\":\"x\"}";

    /** 101 -> arouse_sdk, channel login, server check -> AuthSuccess (7 parts), sdk_success, PayLimit. */
    @Test
    public void loginAnswersAuthSuccessThenPayLimit() throws Exception {
        // login() waits up to 5 s for AuthSuccess and can return null, which is checked two lines
        // down.
        JSONObject auth = login();
        // Index 1 pins arouse_sdk as the second game-point message, not just one that appears
        // somewhere.
        assertEquals("arouse_sdk", unity("SendLogForGamePoint").get(1).getString("action"));
        assertNotNull(auth);
        // The -1 limit keeps trailing empty fields, so an empty last part still counts toward the
        // 7 and is then caught by the emptiness loop instead of silently disappearing.
        String[] parts = auth.getString("code").split("\\|", -1);
        assertEquals(7, parts.length);
        for (String part : parts) {
            assertFalse(part.isEmpty());
        }
        assertEquals("7001", parts[3]);
        assertEquals("20301", parts[5]);
        assertEquals("us-key-t20", parts[6]);
        assertNotNull(awaitUnity("PayLimit"));
        // Appending the action (empty when absent, via optString) tells the game-point messages
        // apart, for example "SendLogForGamePointsdk_success", while AuthSuccess and PayLimit stay
        // bare; a missing entry gives indexOf -1 and fails the ordering checks.
        List<String> ids = new ArrayList<>();
        for (JSONObject m : unity()) {
            ids.add(m.getString("msg_id") + m.optString("action"));
        }
        assertTrue(ids.indexOf("AuthSuccess") < ids.indexOf("SendLogForGamePointsdk_success"));
        assertTrue(ids.indexOf("SendLogForGamePointsdk_success") < ids.indexOf("PayLimit"));
    }

    /** Rules: cancel -> 113 and nothing to Unity; a failed server check -> 111. */
    @Test
    public void loginCancelAndFailedCheck() throws Exception {
        command(101, null);
        // Snapshot of the message count so the check below proves that cancelling added no Unity
        // message.
        int sent = unity().size();
        click("Cancel");
        assertTrue(sdkCallbacks().contains(113));
        assertEquals(sent, unity().size());

        // Answers /sdk/login with code "1" and a user, and every other path with code 0, so the
        // channel login succeeds but the later server check fails.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            String body = exchange.getRequestURI().getPath().equals("/sdk/login")
                    ? "{\"code\":\"1\",\"data\":{\"user_id\":\"9\",\"username\":\"u9\",\"access_token\":\"t9\",\"timestamp\":\"1\"}}"
                    : "{\"code\":0,\"msg\":\"token invalid\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        refusing.start();
        try {
            System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
            command(101, null);
            click("Log in");
            // Polls because callback 111 only arrives after the background request returns.
            assertTrue(waitFor(() -> sdkCallbacks().contains(111), 5000));
            assertTrue(unity("AuthSuccess").isEmpty());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            refusing.stop(0);
        }
    }

    /** Rule: a server "oldUsername" replaces the name shown in the JSMaster float view. */
    @Test
    public void oldUsernameShownInFloatView() {
        login();
        // The server maps names by the username of the current login, so it is read after a first
        // login.
        String username = JSMasterSDK.getInstance().getUsername();
        server.setOldUsername(username, "old");
        // The mapping is reset in finally so later logins show the real name again.
        try {
            // A second login is needed so the server's answer carries the old name into the float
            // view.
            login();
            assertTrue(waitFor(() -> findText("old") != null, 3000));
        } finally {
            server.setOldUsername(username, "");
        }
    }

    /** 102 -> LogoutSuccess; the channel float menu's "Log out" -> LogoutSuccess too. */
    @Test
    public void logoutByCommandAndByFloatMenu() {
        login();
        command(102, null);
        assertEquals(1, unity("LogoutSuccess").size());
        login();
        // findText returns null when the float menu is missing, so this call fails outright in
        // that case.
        findText("Log out").performClick();
        settle();
        assertEquals(2, unity("LogoutSuccess").size());
    }

    /** 104 -> channel quit dialog; Cancel -> 143 only; Quit -> SDK destroyed, then QuitApp. */
    @Test
    public void quitCancelThenConfirm() {
        command(104, null);
        click("Cancel");
        assertTrue(sdkCallbacks().contains(143));
        assertTrue(unity("QuitApp").isEmpty());
        command(104, null);
        click("Quit");
        // Quitting must first reach the Gism exit report before QuitApp counts as sent.
        assertTrue(logs("GismSDKUtil").contains("exit_app"));
        assertEquals(1, unity("QuitApp").size());
    }

    /** Role reports 3-5 reach the channel and the analytics; 5 gives AntiSign; a missing field uploads nothing. */
    @Test
    public void roleReportsReachChannelAndAnalytics() {
        login();
        command(105, "{\"action\":3," + ROLE + "\"1\"}");
        assertEquals("create", CSGameSDK.defaultSDK().getLastRole().getType());
        assertTrue(logs("GismSDKUtil").contains("create_role"));
        assertTrue(logs("BaiduDataUtils").contains("create_role"));
        assertTrue(logs("KuaishouSDKUtil").contains("create_role name=Hero"));
        command(105, "{\"action\":4," + ROLE + "\"2\"}");
        assertEquals("levelup", CSGameSDK.defaultSDK().getLastRole().getType());
        command(105, "{\"action\":5," + ROLE + "\"2\"}");
        assertEquals("enter", CSGameSDK.defaultSDK().getLastRole().getType());
        // Each of the three reports (3, 4, 5) adds one enterdataTimer line, giving 3 in total.
        assertEquals(3, count(logs("CSGameSDK"), "enterdataTimer"));
        assertNotNull(awaitUnity("AntiSign"));
        // A report missing most role fields leaves reportRole at the 3 uploads made so far.
        command(105, "{\"action\":5,\"roleId\":\"r1\"}");
        assertEquals(3, count(logs("CSGameSDK"), "reportRole"));
    }

    /** Rule (grade=10): below it no update_level; at it Toutiao starts and logs create_game_role. */
    @Test
    public void toutiaoGradeRule() {
        login();
        // Level 9 is below the grade of 10, so neither update_level nor Toutiao's start may
        // happen.
        command(105, "{\"action\":4," + ROLE + "\"9\"}");
        assertEquals(0, count(logs("AppLog"), "update_level"));
        command(105, "{\"action\":4," + ROLE + "\"10\"}");
        assertTrue(AppLog.b);
        assertEquals(1, count(logs("AppLog"), "create_game_role"));
        assertEquals(1, count(logs("AppLog"), "update_level"));
        // After Toutiao is on, a level below 10 still adds no update_level, so the count stays at
        // 1.
        command(105, "{\"action\":4," + ROLE + "\"9\"}");
        assertEquals(1, count(logs("AppLog"), "update_level"));
    }

    /** 106 -> unpaid -> 131 with -100201; a second pay inside the 2 s window is dropped. */
    @Test
    public void payUnpaidFailsAndRepeatIsDropped() {
        login();
        command(106, PAY);
        assertTrue(waitFor(() -> sdkCallbacks().contains(131), 3000));
        // Only one 131 callback carries -100201, confirming the unpaid result.
        assertEquals(1, count(logs("QCentroSDK"), "callback 131 -100201"));
        // Sent right after the first result, inside the 2 s window, so it must add no second 131.
        command(106, PAY);
        settle();
        assertEquals(1, Collections.frequency(sdkCallbacks(), 131));
    }

    /** Paid (test billing): 130, Gism payment in fen, one Toutiao purchase in yuan once Toutiao is on. */
    @Test
    public void paidPayRunsAnalytics() {
        // Billing answers at once with 600 (fen), which must show up as Gism "payment amount=600"
        // and as Toutiao "amount":6 after dividing by 100.
        CSGameSDK.billing = (act, info, cb) -> cb.onSuccess(1, 600);
        try {
            login();
            // A level-12 report reaches the grade first, so Toutiao is on before the pay and the
            // purchase is logged.
            command(105, "{\"action\":5," + ROLE + "\"12\"}");
            command(106, PAY);
            assertTrue(waitFor(() -> sdkCallbacks().contains(130), 3000));
            assertTrue(logs("GismSDKUtil").contains("payment amount=600"));
            assertEquals(1, count(logs("AppLog"), "\"amount\":6}"));
        } finally {
            CSGameSDK.billing = CSGameSDK.UNPAID;
        }
    }

    /** Ad-funded pay -> server ad order -> TopOn video plays -> start and finished reports. */
    @Test
    public void adPayReportsStartAndFinished() {
        login();
        // The Recorder's codes are not checked; the two adreport lines are the evidence.
        JSMasterSDK.getInstance().doPayBySDK(activity, adPay(), new Recorder());
        assertTrue(waitFor(() -> logs("adreport").size() == 2, 5000));
        assertEquals(1, count(logs("adreport"), "\"action\":\"start\""));
        assertEquals(1, count(logs("adreport"), "\"action\":\"finished\""));
    }

    /** Rules: no placement id -> -100201; a failed order (no login) -> -100201 exactly once. */
    @Test
    public void adPayFailures() throws Exception {
        // configInfo is private, so it is read through reflection; the map it returns is the SDK's
        // own, so removing the key changes what doPayBySDK sees.
        Field field = JSMasterBaseSDK.class.getDeclaredField("configInfo");
        field.setAccessible(true);
        Map<String, Object> config = ((JSMasterBaseSDK.ConfigInfo) field.get(JSMasterSDK.getInstance())).getSdkConfigMap();
        Object placement = config.remove("TopOnPlacementID");
        Recorder noPlacement = new Recorder();
        try {
            JSMasterSDK.getInstance().doPayBySDK(activity, adPay(), noPlacement);
            settle();
        } finally {
            // Restored even if doPayBySDK throws, since later tests share the singleton's config.
            config.put("TopOnPlacementID", placement);
        }
        assertEquals("[-100201]", noPlacement.codes.toString());
        // Waits just past the 2 s window so the next pay is not dropped as a repeat.
        waitFor(() -> false, 2100);
        Recorder failed = new Recorder();
        // This test never logged in, so the server order fails.
        JSMasterSDK.getInstance().doPayBySDK(activity, adPay(), failed);
        // Waiting 1.5 s gives a duplicate callback time to arrive; the single-entry list then
        // proves it came only once.
        waitFor(() -> false, 1500);
        assertEquals("[-100201]", failed.codes.toString());
    }

    /** Lifecycle reaches QCentroSDK -> JSMasterSDK (destroy is no second pause) -> channel. */
    @Test
    public void lifecycleReachesChannel() {
        // Clearing the log removes launch's onCreate, onStart and onResume, so only this
        // sequence's events are counted.
        ShadowLog.clear();
        // Two explicit pauses precede destroy, so exactly two onPause lines mean destroy did not
        // pause again.
        controller.pause().resume().stop().restart().newIntent(new Intent("x")).pause().stop().destroy();
        List<String> master = logs("JSMaster");
        for (String event : new String[]{"onStart", "onStop", "onRestart", "onDestroy"}) {
            assertTrue(event, master.contains(event));
        }
        assertEquals(1, count(master, "onNewIntent"));
        assertEquals(2, count(master, "onPause"));
        List<String> channel = logs("CSGameSDK");
        for (String event : new String[]{"onResume", "onPause", "onDestroy"}) {
            assertTrue(event, channel.contains(event));
        }
    }

    /** InitToutiao takes APPGAME_ADID; reports only after init (none, no crash, before); a pay order once. */
    @Test
    public void toutiaoReportsAfterInitAndPayOnce() throws Exception {
        // A null mContext reproduces the state before initToutiao; the old value goes back in
        // finally.
        Field context = ToutiaoSDKUtil.class.getDeclaredField("mContext");
        context.setAccessible(true);
        Object before = context.get(null);
        context.set(null, null);
        try {
            ToutiaoSDKUtil.collectToutiaoLogin("cs", "n1");
            ToutiaoSDKUtil.collectToutiaoPay("gold", "tt-order", 1, "cs", "6.00");
        } finally {
            context.set(null, before);
        }
        // The two calls made without a context must log nothing and throw nothing.
        assertTrue(logs("AppLog").isEmpty());
        ToutiaoSDKUtil.initToutiao(activity, "cs_930");
        assertTrue(AppLog.b);
        assertEquals(1, count(logs("ILogger"), "aid=164321"));
        ToutiaoSDKUtil.collectToutiaoLogin("cs", "n1");
        assertEquals(1, count(logs("AppLog"), "login "));
        ToutiaoSDKUtil.collectToutiaoPay("gold", "tt-order", 1, "cs", "6.00");
        // The same order id sent twice must yield one purchase line.
        ToutiaoSDKUtil.collectToutiaoPay("gold", "tt-order", 1, "cs", "6.00");
        assertEquals(1, count(logs("AppLog"), "purchase"));
    }

    /**
     * The minimal ad-funded order the ad tests pass straight to doPayBySDK, bypassing command 106.
     */
    private static JSMasterCpPayInfo adPay() {
        JSMasterPlatformSubUserInfo user = new JSMasterPlatformSubUserInfo();
        user.setUserName("n1");
        user.setRoleId("r1");
        user.setRoleName("Hero");
        JSMasterCpPayInfo pay = new JSMasterCpPayInfo();
        pay.setTerminalId("ad");
        pay.setAmount("6.00");
        pay.setZoneId("s1");
        pay.setCpUserInfo(user);
        return pay;
    }

    /** Records the error codes of a pay. */
    private static class Recorder implements JSMasterCallBack<Bundle> {
        /**
         * Success is stored as 0 next to the error codes, so toString shows every outcome in
         * order, such as "[-100201]".
         */
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onSuccess(Bundle data) {
            codes.add(0);
        }

        @Override
        public void onFailed(JSMasterErrorInfo error) {
            codes.add(error.getCode());
        }
    }

    /**
     * Counts lines that contain part as a substring, not lines equal to it.
     */
    private static int count(List<String> lines, String part) {
        int n = 0;
        for (String line : lines) {
            n += line.contains(part) ? 1 : 0;
        }
        return n;
    }

    /** The view in the activity's content that shows this text, or null. */
    private View findText(String text) {
        // Only direct children of the content root are searched, so text nested deeper is not
        // found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }
}
