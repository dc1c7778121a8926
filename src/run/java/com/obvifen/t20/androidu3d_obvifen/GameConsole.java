/*
 * Runs the app from a script. run starts the local server and routes HTTP through it via the JVM
 * proxy properties, installs a signature and grants normal permissions. It then launches
 * GameMainActivity under Robolectric and reads command lines. execute turns each line into a
 * command-handler call, a reflective method call, a click, an activity result, a permission grant
 * or a lifecycle step. After every line, settle runs the main looper until logs go quiet, then
 * printNew reports only what changed. The seen counters and shownState carry that "since last
 * print" state from line to line.
 */
package com.obvifen.t20.androidu3d_obvifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvifen.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's start here: Android's part (Robolectric launches GameMainActivity), the servers' part
 * (the stand-in server on 127.0.0.1, reached through the JVM's HTTP proxy setting) and Unity's part
 * (one line of the commands file at a time). After each line it prints what the app did.
 * Run: mvn -q test -Dtest=GameConsole -Dcommands=FILE (no -Dcommands: standard input).
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    /**
     * Lifecycle lines go through this controller, so the activity passes through Robolectric's own
     * transitions.
     */
    private ActivityController<GameMainActivity> controller;
    private GameMainActivity activity;
    /**
     * Counts of entries already printed in each log list; printNew advances them so each line
     * prints only new entries.
     */
    private int unitySeen;
    private int appSeen;
    private int logsSeen;
    /**
     * Log tags whose lines printNew prints as service output.
     */
    private static final List<String> SERVICE_TAGS = Arrays.asList("CSGameSDK", "GismSDKUtil", "BaiduDataUtils",
            "KuaishouSDKUtil", "AppLog", "anythink", "adreport");
    /**
     * Namespace of android: attributes, used to read name and protectionLevel from the framework
     * manifest.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Counts of toasts and shown dialogs already printed.
     */
    private int toastsSeen;
    private int dialogsSeen;
    /**
     * The last value recorded for each device-state name; state compares against it.
     */
    private final Map<String, String> shownState = new HashMap<>();

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        // Only http.proxyHost and http.proxyPort are set, so plain HTTP requests go to the local
        // server; these properties do not redirect https.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        String file = System.getProperty("commands");
        BufferedReader in = new BufferedReader(file == null || file.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(file));
        try {
            System.out.println("> launch");
            // Android installs the app with its signing certificate (here a made-up one).
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("308201a2a003020102")};
            // Permissions are granted before the activity is built, so onCreate sees the same
            // permission state as on an installed app.
            grantNormalPermissions();
            // setup runs create, start, postCreate, resume and visible, so the activity is fully
            // on screen before the first line.
            controller = Robolectric.buildActivity(GameMainActivity.class).setup();
            activity = controller.get();
            // The first settle prints what the launch itself did.
            settle();
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped without any output.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    execute(line);
                } catch (Exception e) {
                    System.out.println("  error: " + e);
                }
                settle();
            }
        } finally {
            in.close();
            server.stop();
        }
    }

    private void execute(String line) throws Exception {
        // The line is split only at the first run of whitespace, so the rest keeps its inner
        // spaces. "call openWebus {"a": 1}" gives "call" and "openWebus {"a": 1}".
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            // "ret N [ARG]" prints CommandHandlerRet's return value. A missing N leaves rest null
            // and throws, which run prints as an error.
            case "ret": {
                String[] args = rest.split("\\s+", 2);
                System.out.println("  ret: " + activity.CommandHandlerRet(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null));
                break;
            }
            case "call": {
                String[] args = rest.split("\\s+", 2);
                call(args[0], args.length > 1 ? args[1] : null);
                break;
            }
            case "click":
                click(rest);
                break;
            case "result": {
                String[] args = rest.split("\\s+", 2);
                // A URI without a scheme is a file path, relative to the project folder.
                Uri uri = args.length < 2 ? null : args[1].contains(":") ? Uri.parse(args[1]) : Uri.fromFile(new File(args[1]).getAbsoluteFile());
                // Without a URI the Intent is null, as when a picker returns with no data.
                Intent data = uri == null ? null : new Intent().setData(uri);
                // onActivityResult is protected, so it is looked up as a declared method and made
                // accessible. The result code is always RESULT_OK.
                Method onActivityResult = GameMainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, Integer.parseInt(args[0]), android.app.Activity.RESULT_OK, data);
                break;
            }
            case "grant":
                // The user's "Allow" in the system permission dialog.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(rest);
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "stop":
                controller.stop();
                break;
            case "restart":
                controller.restart();
                break;
            case "destroy":
                controller.destroy();
                break;
            case "intent":
                // A new ACTION_MAIN intent, as when the launcher brings the running activity
                // forward.
                controller.newIntent(new Intent(Intent.ACTION_MAIN));
                break;
            default:
                // Any other first word must be the integer command number. A non-number throws
                // NumberFormatException, which is printed as an error.
                activity.CommandHandler(Integer.parseInt(words[0]), rest);
        }
    }

    /**
     * Grants the manifest's normal permissions, as Android does at install; the dangerous ones wait
     * for a `grant` line.
     */
    private static void grantNormalPermissions() throws Exception {
        // Android's own table of permissions: the framework's manifest and each one's protection level.
        Map<String, Integer> levels = new HashMap<>();
        // Robolectric ships the framework resources, so the platform's own AndroidManifest.xml
        // lists every system permission with its level.
        XmlResourceParser framework = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int event = framework.next(); event != XmlResourceParser.END_DOCUMENT; event = framework.next()) {
            if (event == XmlResourceParser.START_TAG && "permission".equals(framework.getName())) {
                // protectionLevel defaults to 0 when absent, and 0 equals PROTECTION_NORMAL, so
                // such permissions count as normal.
                levels.put(framework.getAttributeValue(ANDROID, "name"), framework.getAttributeIntValue(ANDROID, "protectionLevel", 0));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        for (String name : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            // PROTECTION_MASK_BASE drops the flag bits, so "signature|privileged" has base
            // signature and is not granted. Permissions missing from the framework table, such as
            // the app's own, are not granted either.
            if (levels.containsKey(name) && (levels.get(name) & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                shadowOf(app).grantPermissions(name);
            }
        }
    }

    /**
     * Calls the public method of that name; a Context parameter gets the activity, the others are
     * made from ARG (text, number, or a JSON object for a map).
     */
    private void call(String name, String arg) throws Exception {
        // The first public method with the name wins, inherited ones included; overloads and
        // argument counts are not told apart.
        for (Method method : GameMainActivity.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Context is matched by assignability, so both Activity and Context parameters
                // receive the activity.
                if (Context.class.isAssignableFrom(types[i])) {
                    values[i] = activity;
                } else if (types[i] == float.class) {
                    // Every non-Context parameter parses the same ARG, so a (Context, int) method
                    // called with "5" gets the activity and 5. A null ARG gives null for a String
                    // parameter and an exception for a number.
                    values[i] = Float.parseFloat(arg);
                } else if (types[i] == int.class) {
                    values[i] = Integer.parseInt(arg);
                } else if (Map.class.isAssignableFrom(types[i])) {
                    // Values keep their org.json types: a nested object stays a JSONObject and a
                    // JSON null becomes JSONObject.NULL.
                    HashMap<String, Object> map = new HashMap<>();
                    JSONObject json = new JSONObject(arg);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, json.get(key));
                    }
                    values[i] = map;
                } else if (types[i] == JSONObject.class) {
                    values[i] = new JSONObject(arg);
                } else {
                    values[i] = arg;
                }
            }
            Object result = method.invoke(activity, values);
            if (method.getReturnType() != void.class) {
                System.out.println("  returned: " + result);
            }
            // The search stops after the first method with the name, whatever it returned.
            return;
        }
        System.out.println("  no public method " + name);
    }

    /**
     * Clicks the button of that text on the dialog on screen, else a view of that text in the
     * activity's window.
     */
    private void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialog buttons are tried only when the latest dialog is a showing AlertDialog; otherwise
        // the window's views are searched.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                if (((AlertDialog) dialog).getButton(which) != null && text.contentEquals(((AlertDialog) dialog).getButton(which).getText())) {
                    ((AlertDialog) dialog).getButton(which).performClick();
                    return;
                }
            }
        }
        View view = find(activity.getWindow().getDecorView(), text);
        if (view != null) {
            view.performClick();
        } else {
            System.out.println("  nothing to click: " + text);
        }
    }

    private static View find(View view, String text) {
        // Only a shown TextView whose text is exactly this matches; Button extends TextView, so
        // buttons match too. The search is depth-first and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper (and its clock) until background work has answered and nothing new has
     * shown for a while, then prints what is new.
     */
    private void settle() throws InterruptedException {
        int quiet = 0;
        int seen = -1;
        // Each round advances the main looper's clock 40 ms and sleeps 10 ms so worker threads can
        // run. The loop ends after 30 rounds in a row without a new log line, at least 1.2 s of
        // looper time, or after 400 rounds, which is 16 s.
        for (int i = 0; i < 400 && quiet < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(10);
            int now = ShadowLog.getLogs().size();
            // The log count is the only sign of activity, so work that logs nothing is not waited
            // for.
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
        printNew();
    }

    private void printNew() {
        // What the stand-in services were told (channel, analytics, ads), as they log it.
        List<ShadowLog.LogItem> all = ShadowLog.getLogs();
        // logsSeen walks the whole log, but only the service tags and the statistics answers are
        // printed.
        for (; logsSeen < all.size(); logsSeen++) {
            // The common server's answer to a statistics post, as QCentroSDK logs it.
            if (SERVICE_TAGS.contains(all.get(logsSeen).tag)
                    || "QCentroSDK".equals(all.get(logsSeen).tag) && all.get(logsSeen).msg.startsWith("statistics answered")) {
                System.out.println("  " + all.get(logsSeen).tag + ": " + all.get(logsSeen).msg);
            }
        }
        List<ShadowLog.LogItem> appLog = ShadowLog.getLogsForTag("@obvifen-log");
        for (; appSeen < appLog.size(); appSeen++) {
            // Only the callback lines are printed, with their "common Call Func" prefix cut off.
            if (appLog.get(appSeen).msg.startsWith("common Call Func")) {
                System.out.println("  sdk callback: " + appLog.get(appSeen).msg.substring("common Call Func".length()));
            }
        }
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; unitySeen < unity.size(); unitySeen++) {
            System.out.println("  unity: " + unity.get(unitySeen).msg);
        }
        // Toasts are compared by count, so when several appear during one line only the latest
        // text is printed.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            System.out.println("  dialog: " + describe(dialogs.get(dialogsSeen)));
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // getNextStartedActivity removes each intent from the queue, so each started activity
        // prints once.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  started activity: " + started.getAction() + " " + started.getData()
                    + (started.getComponent() != null ? " " + started.getComponent().getClassName() : "")
                    + (started.getExtras() != null ? " extras " + started.getExtras() : ""));
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Each state prints only when it differs from the value recorded at the previous printNew.
        state("vibrator", shadowOf(vibrator).getMilliseconds() + " ms" + (shadowOf(vibrator).isCancelled() ? ", cancelled" : ""));
        state("media scanner", String.valueOf(ShadowMediaScannerConnection.getSavedPaths()));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        state("clipboard", clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()) : "empty");
        state("window brightness", String.valueOf(activity.getWindow().getAttributes().screenBrightness));
        String[] requested = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        state("permission request", requested == null ? "none" : String.join(",", requested));
    }

    /**
     * Prints a piece of device state when it has changed since the last print.
     */
    private void state(String name, String value) {
        // put returns the previous value, which is null the first time, so the first reading of
        // each state is recorded without printing.
        String old = shownState.put(name, value);
        if (old != null && !old.equals(value)) {
            System.out.println("  " + name + ": " + value);
        }
    }

    private static String describe(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            List<String> buttons = new ArrayList<>();
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                // Buttons without text are left out of the description.
                if (alert.getButton(which) != null && alert.getButton(which).getText().length() > 0) {
                    buttons.add("[" + alert.getButton(which).getText() + "]");
                }
            }
            return shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage() + " " + String.join(" ", buttons);
        }
        // A non-alert dialog is described by the URL last loaded into a WebView inside it, such as
        // the pages QCentroSDK.openPage shows, and otherwise by its class name.
        WebView web = findWebView(dialog.getWindow().getDecorView());
        return web != null ? "web page " + shadowOf(web).getLastLoadedUrl() : dialog.getClass().getName();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
