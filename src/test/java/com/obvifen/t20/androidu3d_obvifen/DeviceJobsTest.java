/*
 * Robolectric tests that drive the launched activity through numbered commands and its public
 * helpers, then check the effects through shadows (vibrator, media scanner, started intents,
 * permission requests, dialogs, toasts, clipboard) and through the messages sent to Unity. Every
 * test runs after the overridden launch(), so each sees a fresh activity. Unity messages are read
 * with unity() and awaitUnity(), and a count taken before a command proves that the command sent
 * nothing new.
 */
package com.obvifen.t20.androidu3d_obvifen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.anythink.core.api.ATSDK;
import com.obvifen.base_lib.ImagePickerHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

/** The start, and the commands and helpers that act on the device. */
public class DeviceJobsTest extends AppTestBase {

    /** TopOn remembers its init in a static: forget it, so that the start test sees this launch's init. */
    @Before
    @Override
    public void launch() throws Exception {
        // The reset must come before super.launch(); done afterwards, it would wipe this launch's
        // own init and appStartInitialisesSdk could not see it.
        setStatic(ATSDK.class, "sAppId", null);
        super.launch();
    }

    /** The start tells Unity init_sdk_s2, the SDK answers 100 and sdk.properties starts TopOn. */
    @Test
    public void appStartInitialisesSdk() throws Exception {
        // awaitUnity waits for the first SendLogForGamePoint message, so the init step is checked
        // even if it arrives late.
        assertEquals("init_sdk_s2", awaitUnity("SendLogForGamePoint").getString("action"));
        // Callback 100 can come later than the Unity message, so this polls for up to 5000 ms
        // instead of checking once.
        assertTrue(waitFor(() -> sdkCallbacks().contains(100), 5000));
        assertTrue(ATSDK.isInited());
    }

    /** Command 1 removes the splash on screen. */
    @Test
    public void engineLoadedRemovesSplash() {
        // The player view is the first child of the content frame; the test plants its own splash
        // there and sets _splashBg, so command 1 has a real view to detach and a field to clear.
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout splash = new LinearLayout(activity);
        player.addView(splash);
        activity._splashBg = splash;
        command(1, null);
        assertNull(splash.getParent());
        assertNull(activity._splashBg);
    }

    /** CommandHandlerRet gives the SDK tag for 2 only. */
    @Test
    public void sdkTag() {
        // Only command 2 returns a value; any other code, such as 3, returns null.
        assertEquals("9377", activity.CommandHandlerRet(2, null));
        assertNull(activity.CommandHandlerRet(3, null));
    }

    /** 111 vibrates for the time asked, 112 stops it. */
    @Test
    public void vibrate() {
        // The vibrator is taken from the application, and its shadow records the 300 ms read from
        // the JSON "time" field.
        Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        command(111, "{\"time\":300}");
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertFalse(shadowOf(vibrator).isCancelled());
        command(112, null);
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    /** 113 hands the file to the media scanner. */
    @Test
    public void mediaScan() {
        // The shadow keeps every path handed to the scanner, so the path from the JSON must appear
        // among them.
        command(113, "{\"file\":\"/sdcard/DCIM/shot.png\"}");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/DCIM/shot.png"));
    }

    /** 114-116 and 118 only read their JSON (a missing field logs the params error). */
    @Test
    public void videoAdCommandsReadJson() {
        // None of these commands may send anything to Unity; the first 114 carries both fields,
        // and its begin log shows them, while the 114 without appName must log the InitVideoSDK
        // params error.
        int before = unity().size();
        command(114, "{\"appId\":\"5001\",\"appName\":\"t20\"}");
        command(114, "{\"appId\":\"5001\"}");
        command(115, "{\"codeId\":\"c1\"}");
        command(116, null);
        command(118, null);
        List<String> log = logs("@obvifen-log");
        assertTrue(log.contains("initVideoSdk begin...,appId = 5001,appName = t20"));
        assertTrue(log.contains("InitVideoSDK json params error!"));
        assertTrue(log.contains("LoadRewardVideo json params error!"));
        assertEquals(before, unity().size());
    }

    /** 117 opens the URL with ACTION_VIEW. */
    @Test
    public void openUrl() {
        // The URL from the JSON must come back unchanged as the data of the ACTION_VIEW intent.
        command(117, "{\"url\":\"https://www.example.com/news\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://www.example.com/news"), started.getData());
    }

    /**
     * 120 opens the camera (1001, photo to the app's FileProvider) or the gallery (1002);
     * an OK result gives Unity the photo's path or a copy of the picked file; a cancel gives nothing.
     */
    @Test
    public void imagePicker() throws Exception {
        // Action 1 is the camera: request code 1001, with the output a content URI under
        // packageName + ".fileprovider" whose last segment is the name of sTempFilePath.
        command(120, "{\"action\":1,\"img_width\":256}");
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());
        assertEquals(new File(ImagePickerHelper.sTempFilePath).getName(), output.getLastPathSegment());
        // The cancel must send nothing, so the first ImagePickerResult comes from the OK that
        // follows; its data is null because the camera writes to EXTRA_OUTPUT, and the path
        // reported is sTempFilePath.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(1001, Activity.RESULT_OK, null);
        assertEquals(ImagePickerHelper.sTempFilePath, awaitUnity("ImagePickerResult").getString("file_path"));

        // Action 0 is the gallery: request code 1002 with ACTION_PICK.
        command(120, "{\"action\":0,\"img_width\":256}");
        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, gallery.requestCode);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A 5-byte file is returned as a file URI; the second result must point to a different
        // path that holds the same bytes.
        File photo = new File(activity.getFilesDir(), "photo.png");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(photo.toPath(), bytes);
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        List<JSONObject> results = unity("ImagePickerResult");
        assertEquals(2, results.size());
        String copy = results.get(1).getString("file_path");
        assertNotEquals(photo.getPath(), copy);
        assertArrayEquals(bytes, Files.readAllBytes(new File(copy).toPath()));
    }

    /** 121 answers 1 only when every permission is granted, echoes the tag, asks for the denied. */
    @Test
    public void checkPermission() throws Exception {
        // The two permission names are joined by "|"; with neither granted the request uses code
        // 1004, and with only RECORD_AUDIO granted it uses 1003.
        String json = "{\"permission_names\":\"android.permission.CAMERA|android.permission.RECORD_AUDIO\",\"tag\":\"t\"}";
        command(121, json);
        assertEquals(1004, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        command(121, json);
        assertEquals(1003, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        command(121, json);
        List<JSONObject> results = unity("CheckPermissonResult");
        assertEquals(3, results.size());
        // Each of the three calls echoes tag "t"; only the third, when both permissions are
        // granted, answers 1.
        int[] expected = {0, 0, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals("t", results.get(i).getString("tag"));
            assertEquals(expected[i], results.get(i).getInt("permission_result"));
        }
    }

    /** 122 sends the Base64 SHA-1 of each signing certificate. */
    @Test
    public void sha1OfSignatures() throws Exception {
        // Two made-up certificates become the package's signatures; the expected values are
        // computed here with MessageDigest and Base64, in the same order as the answers.
        byte[][] certs = {{1, 2, 3}, {4, 5, 6, 7}};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(certs[0]), new Signature(certs[1])};
        command(122, null);
        List<JSONObject> results = unity("GetSHA1Result");
        assertEquals(2, results.size());
        for (int i = 0; i < 2; i++) {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(certs[i]);
            assertEquals(Base64.getEncoder().encodeToString(sha1), results.get(i).getString("sha1"));
        }
    }

    /** The quit alert; "继续游戏" goes on, "退出游戏" tells Unity QuitApp. */
    @Test
    public void quitAlert() {
        // settle() lets the dialog appear before its title is read; clicking "继续游戏" must leave the
        // Unity count unchanged.
        activity.ShowQuitAlert();
        settle();
        assertEquals("退出游戏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        int before = unity().size();
        click("继续游戏");
        assertEquals(before, unity().size());
        // The first dialog was dismissed by the click, so a second one is shown to try "退出游戏".
        activity.ShowQuitAlert();
        settle();
        click("退出游戏");
        assertNotNull(awaitUnity("QuitApp"));
    }

    /** Brightness, notch, toast, clipboard, permission query and IMEI that Unity calls. */
    @Test
    public void deviceHelpers() {
        // The window's brightness becomes 0.8, but GetScreenBrightness does not report it: it
        // reads the system setting, so after writing 51 it gives 51 / 255 = 0.2.
        activity.SetScreenBrightness(0.8f);
        settle();
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.5f, activity.GetScreenBrightness(), 0.001f);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals(0.2f, activity.GetScreenBrightness(), 0.001f);
        // Robolectric's screen has no notch, so both the height and the support flag are 0.
        assertEquals(0, activity.GetNotchHeight());
        assertEquals(0, activity.GetNotchSupport(activity));
        activity.ShowToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        activity.CopyToClipboard("player-42");
        settle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A map without a "permission" key gives false; with CAMERA it stays false until that
        // permission is granted.
        HashMap<String, String> map = new HashMap<>();
        assertFalse(activity.IsPermissionAllow(map));
        map.put("permission", Manifest.permission.CAMERA);
        assertFalse(activity.IsPermissionAllow(map));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(activity.IsPermissionAllow(map));
        // Under Robolectric, GetImei returns an empty string.
        assertEquals("", activity.GetImei());
    }
}
