package com.obvifen.t20.androidu3d_obvifen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.service.utils.QdJSLinker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

/** The common server's commands (105 actions 0-2, 107-110) and the page bridge. */
public class CommonJobsTest extends AppTestBase {
    private static final String ANTI = "{\"msg_id\":\"AntiSign\",\"anti_addiction\":\"%s\",\"user_type\":\"%s\",\"board_type\":\"%s\","
            + "\"gift_qualification\":\"%s\",\"anti_exp_switch\":\"%s\",\"anti_item_switch\":\"%s\",\"anti_tips_switch\":\"%s\"}";

    /** Logs in on a new device, so with a new account; the AuthSuccess fields. */
    private String[] freshLogin() {
        SharedPreferenceUtil.savePreference(activity, "JSUNIQUEID", "dev-" + UUID.randomUUID());
        return login().optString("code").split("\\|");
    }

    /** Waits for the n-th message with this msg_id. */
    private static JSONObject nth(String msgId, int n) {
        waitFor(() -> unity(msgId).size() >= n, 5000);
        return unity(msgId).get(n - 1);
    }

    /** Checks the page dialog on screen; its QdJSLinker bridge. */
    private static Object page(String url) {
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return shadowOf(web).getJavascriptInterface("QdJSLinker");
    }

    /** Logs in a second time with the same account. */
    private void loginAgain() {
        command(101, null);
        click("Log in");
        nth("AuthSuccess", 2);
    }

    /** The three Webus checks; their n-th answers (svip: no ad orders, so 0). */
    private void webusChecks(int n, String status, String point) {
        for (String action : new String[]{"checkWebusStatus", "checkMessageAmount", "checkSvipStatus"}) {
            command(107, "{\"webusAction\":\"" + action + "\"}");
        }
        assertEquals(status, nth("WebusStatus", n).optString("webus_switch"));
        assertEquals(point, nth("WebusNewMsg", n).optString("show_point"));
        assertEquals("0", nth("SvipStatus", n).optString("show_svip"));
    }

    /** No webusAction does nothing; the checks follow the server's rules (status from the 2nd login, new-message point on the 1st only, svip without ad orders 0); another action opens the Webus page. */
    @Test
    public void webus() {
        command(107, "{\"action\":\"openWebus\"}");
        assertNull(ShadowDialog.getLatestDialog());
        String[] auth = freshLogin();
        webusChecks(1, "0", "1");
        loginAgain();
        webusChecks(2, "1", "0");
        command(107, "{\"webusAction\":\"openWebus\"}");
        assertTrue(page("http://api.commonsdk.example/webus?appid=" + auth[3] + "&uid=" + auth[0] + "&action=openWebus") instanceof QdJSLinker);
    }

    /** 108 gives AntiSign from the server: all "1" and guest until real-name verified, then all "0" and adult. */
    @Test
    public void antiAddiction() {
        String[] auth = freshLogin();
        command(108, null);
        assertEquals(String.format(ANTI, "1", "guest", "1", "0", "1", "1", "1"), nth("AntiSign", 1).toString());
        server.setRealName("cs" + auth[4], true);
        command(108, null);
        assertEquals(String.format(ANTI, "0", "adult", "0", "0", "0", "0", "0"), nth("AntiSign", 2).toString());
    }

    /** Rule: a datatocp without board_type keeps anti_addiction and leaves board_type and the switches "-1". */
    @Test
    public void antiSignMissingField() throws Exception {
        Field field = GameMainActivity.class.getDeclaredField("_commonCallback");
        field.setAccessible(true);
        Bundle data = new Bundle();
        data.putString("datatocp", "{\"anti_addiction\":\"1\",\"anti_exp_switch\":\"1\",\"anti_item_switch\":\"1\",\"anti_tips_switch\":\"1\"}");
        data.putString("user_type", "guest");
        data.putString("gift_qualification", "1");
        ((ICommonCallback) field.get(activity)).commonCallFunc(5001, 0, "", data);
        assertEquals(String.format(ANTI, "1", "guest", "-1", "1", "-1", "-1", "-1"), unity("AntiSign").get(0).toString());
    }

    /** The login's PayLimit asks for real-name verification; 109 once verified gives type 0 without a message. */
    @Test
    public void payLimit() {
        String[] auth = freshLogin();
        assertEquals("1", nth("PayLimit", 1).optString("type"));
        assertEquals("Real-name verification is required to pay", nth("PayLimit", 1).optString("pay_msg"));
        server.setRealName("cs" + auth[4], true);
        command(109, null);
        assertEquals("{\"msg_id\":\"PayLimit\",\"type\":\"0\",\"pay_msg\":\"\"}", nth("PayLimit", 2).toString());
    }

    /** 110 opens the user's real-name page with the QdJSLinker bridge. */
    @Test
    public void realNamePage() {
        String[] auth = freshLogin();
        command(110, null);
        assertTrue(page("http://api.commonsdk.example/realname?appid=" + auth[3] + "&uid=" + auth[0]) instanceof QdJSLinker);
    }

    /** 105 actions 0, 1, 2 post LOAD_RESOURCE, LOGIN_GAME, SELECT_SERVER; the server's count grows with each post. */
    @Test
    public void statistics() throws Exception {
        String[] names = {"LOAD_RESOURCE", "LOGIN_GAME", "SELECT_SERVER", "LOAD_RESOURCE"};
        int[] counts = new int[4];
        for (int i = 0; i < 4; i++) {
            command(105, "{\"action\":" + (i % 3) + "}");
            int n = i + 1;
            waitFor(() -> answers().size() >= n, 5000);
            JSONObject answer = new JSONObject(answers().get(i).substring("statistics answered 1 ".length()));
            assertEquals(names[i], answer.getString("action"));
            counts[i] = answer.getInt("count");
        }
        assertTrue(counts[3] > counts[0]);
    }

    private static List<String> answers() {
        List<String> lines = logs("QCentroSDK");
        lines.removeIf(line -> !line.startsWith("statistics answered 1 "));
        return lines;
    }

    private void assertStarted(String action, String uri) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action + " " + uri, intent.getAction() + " " + intent.getDataString());
    }

    /** Toast, dialer, QQ chat (without QQ: web page or toast; with QQ: the app's chat or wpa page); unknown code or fewer arguments: FAIL. */
    @Test
    public void pageBridge() {
        QdJSLinker linker = new QdJSLinker(activity);
        assertEquals("SUCCESS", linker.ObvifenJSLinker("toastMessage", "hi"));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        linker.ObvifenJSLinker("makeCall", "10086");
        assertStarted(Intent.ACTION_DIAL, "tel:10086");
        linker.ObvifenJSLinker("startDialog", "123");
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        linker.ObvifenJSLinker("mkqqDialog", "123");
        assertStarted(Intent.ACTION_VIEW, "http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin=123");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        linker.ObvifenJSLinker("startDialog", "123");
        assertStarted(Intent.ACTION_VIEW, "mqqwpa://im/chat?chat_type=wpa&uin=123");
        linker.ObvifenJSLinker("mkqqDialog", "123");
        assertStarted(Intent.ACTION_VIEW, "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin=123");
        assertEquals("FAIL", linker.ObvifenJSLinker("other", "x"));
        assertEquals("FAIL", linker.ObvifenJSLinker("toastMessage"));
        assertEquals("FAIL", linker.ObvifenJSLinker());
    }
}
