package com.obvifen.t20.androidu3d_obvifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.lib.jsmaster.sdk.JSMasterSDK;
import com.obvifen.commonsdk.QCentroSDK;
import com.obvifen.stubserver.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the console does: the stand-in server on 127.0.0.1 behind the JVM's proxy
 * setting, then GameMainActivity (create, start, resume), with the SDK singletons made anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected ActivityController<GameMainActivity> controller;
    protected GameMainActivity activity;

    @Before
    public void launch() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        setStatic(JSMasterSDK.class, "masterSDK", null);
        setStatic(JSMasterSDK.class, "TTInited", false);
        setStatic(QCentroSDK.class, "instance", null);
        setStatic(VoiceManager.class, "instance", null);
        AppLog.b = false;
        controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper and its clock for a while, so that background work can answer. */
    protected static void settle() {
        waitFor(() -> false, 300);
    }

    /** Runs the main looper and its clock until the condition holds or the time is up. */
    protected static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.nanoTime() + millis * 1_000_000;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Every message sent to Unity, in order. */
    protected static List<JSONObject> unity() {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            try {
                messages.add(new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1)));
            } catch (JSONException e) {
                throw new IllegalStateException(item.msg, e);
            }
        }
        return messages;
    }

    /** The messages to Unity with this msg_id. */
    protected static List<JSONObject> unity(String msgId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : unity()) {
            if (msgId.equals(message.optString("msg_id"))) {
                found.add(message);
            }
        }
        return found;
    }

    /** Waits for the first message with this msg_id; null when none came. */
    protected static JSONObject awaitUnity(String msgId) {
        waitFor(() -> !unity(msgId).isEmpty(), 5000);
        List<JSONObject> found = unity(msgId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The log lines of a tag, such as a stand-in's. */
    protected static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The codes that QCentroSDK answered to GameMainActivity, in order. */
    protected static List<Integer> sdkCallbacks() {
        List<Integer> codes = new ArrayList<>();
        for (String line : logs("@obvifen-log")) {
            if (line.startsWith("common Call Func")) {
                codes.add(Integer.parseInt(line.substring("common Call Func".length())));
            }
        }
        return codes;
    }

    /** Unity's command, then the looper until it has run. */
    protected void command(int cmd, String json) {
        activity.CommandHandler(cmd, json);
        settle();
    }

    /** Clicks the button of that text on the alert dialog on screen. */
    protected static void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (text.contentEquals(((AlertDialog) dialog).getButton(which).getText())) {
                ((AlertDialog) dialog).getButton(which).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Logs in through Unity's command 101 and the channel's dialog; the AuthSuccess message. */
    protected JSONObject login() {
        command(101, null);
        click("Log in");
        return awaitUnity("AuthSuccess");
    }
}
