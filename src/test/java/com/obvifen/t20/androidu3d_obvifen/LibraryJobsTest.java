package com.obvifen.t20.androidu3d_obvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.cs.csgamesdk.activity.JSActivity;
import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.UniqueIDUtil;
import com.lib.jsmaster.sdk.JSMasterSDK;
import com.lib.jsmaster.sdk.JSMasterSplashActivity;
import com.midevio.sensitive.callback.JSSensitiveCallBack;
import com.midevio.sensitive.entity.SensitiveInfo;
import com.midevio.sensitive.entity.collect.JSSensiviveDataChannel;
import com.midevio.sensitive.http.JSMasterSensitiveTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Library calls that the app's commands don't reach. */
public class LibraryJobsTest extends AppTestBase {
    /** Records each answer of a sensitive check or a device id request. */
    static class Got implements JSSensitiveCallBack, CSCallback<String> {
        final List<String> all = new ArrayList<>();

        public void onSuccess(SensitiveInfo info) {
            all.add(info.isSensitive() + " " + info.getnRoleName());
        }

        public void onFailed(String msg) {
            all.add("failed" + msg);
        }

        public void onSuccess(int code, String id) {
            all.add(id);
        }

        public void onFailure() {
            all.add("failure");
        }

        String await() {
            waitFor(() -> !all.isEmpty(), 5000);
            return all.get(0);
        }
    }

    /** Records the splash hooks in order. */
    public static class Splash extends JSMasterSplashActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSplashBefore(Context context, Bundle saveInstanceState) {
            calls.add("before");
        }

        @Override
        public void onSplashFinish() {
            calls.add("finish");
        }
    }

    private static String check(String text) {
        Got got = new Got();
        JSMasterSensitiveTask.newInstance().doRequest(new JSSensiviveDataChannel(text), got);
        return got.await();
    }

    private String uniqueId() {
        Got got = new Got();
        UniqueIDUtil.getUniqueId(activity, got);
        String id = got.await();
        assertEquals(1, got.all.size());
        return id;
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A server that gives every request the answer answer[0]; the proxy points at it. */
    private static HttpServer answering(final String[] answer) throws Exception {
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        proxy(bad.getAddress().getPort());
        return bad;
    }

    /** A text with a word of the server's list is sensitive; a failed request is onFailed(""), an unusable answer onFailed too. */
    @Test
    public void sensitiveCheckAsksTheServer() throws Exception {
        assertEquals("true you cheat", check("you cheat"));
        assertEquals("false hello", check("hello"));
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        proxy(closed.getLocalPort());
        HttpServer bad = null;
        try {
            assertEquals("failed", check("hello"));
            bad = answering(new String[]{"{\"code\":1}"});
            assertTrue(check("hello").startsWith("failed"));
        } finally {
            proxy(server.port());
            if (bad != null) bad.stop(0);
        }
    }

    /** The channel's init gets the CS server's id, which is stored, shown at login, and then comes from the preference. */
    @Test
    public void uniqueIdFromServerIsKept() {
        String id = (String) SharedPreferenceUtil.getPreference(activity, "JSUNIQUEID", "");
        assertTrue(id, id.startsWith("csdev-"));
        command(101, null);
        assertTrue(logs("CSGameSDK").contains("login dialog: Log in with the CS account of device " + id + "?"));
        assertEquals(id, uniqueId());
        assertEquals(id, UniqueIDUtil.getUniqueId(activity));
    }

    /** Rules: with storage permission the file comes before the server, JSMasterSDK.onCreate
     * stores it, the preference comes before the file, and a server id is written to the file. */
    @Test
    public void uniqueIdFileWhenPermitted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(UniqueIDUtil.getSDPath(), ".jsunique");
        Files.write(file.toPath(), "file-7".getBytes(StandardCharsets.UTF_8));
        SharedPreferenceUtil.savePreference(activity, "JSUNIQUEID", "");
        assertEquals("file-7", UniqueIDUtil.getUniqueId(activity));
        JSMasterSDK.getInstance().onCreate(activity);
        assertEquals("file-7", SharedPreferenceUtil.getPreference(activity, "JSUNIQUEID", ""));
        Files.write(file.toPath(), "file-8".getBytes(StandardCharsets.UTF_8));
        assertEquals("file-7", uniqueId());
        SharedPreferenceUtil.savePreference(activity, "JSUNIQUEID", "");
        assertTrue(file.delete());
        String id = uniqueId();
        assertEquals(id, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Rules: a server answer with no id, or with no data, gives a demoapp_ id, once; a failed request answers onFailure. */
    @Test
    public void unusableAnswerGivesDemoappId() throws Exception {
        String[] answer = new String[1];
        HttpServer bad = answering(answer);
        try {
            for (String body : new String[]{"{\"code\":\"0\"}", "{\"code\":\"1\"}"}) {
                answer[0] = body;
                SharedPreferenceUtil.savePreference(activity, "JSUNIQUEID", "");
                String id = uniqueId();
                assertTrue(id, id.startsWith("demoapp_"));
                assertEquals(id, UniqueIDUtil.getUniqueId(activity));
            }
            bad.stop(0);
            SharedPreferenceUtil.savePreference(activity, "JSUNIQUEID", "");
            assertEquals("failure", uniqueId());
        } finally {
            proxy(server.port());
            bad.stop(0);
        }
    }

    /** A JSMasterSplashActivity subclass sees onSplashBefore, then onSplashFinish. */
    @Test
    public void splashCallsBothHooksInOrder() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(Arrays.asList("before"), splash.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JSActivity.SPLASH_MILLIS));
        assertEquals(Arrays.asList("before", "finish"), splash.calls);
    }
}
