/*
 * Provides a device unique id kept in three places: the JSUNIQUEID shared preference, a hidden
 * .jsunique file at the external storage root, and a server that issues new ids. The callback
 * variant checks the preference, then the file, and posts to the server only when both are empty.
 * Whatever id it ends with is saved to the preference and, when write permission is granted and
 * storage is mounted, to the file. The synchronous variant reads only the two local sources and
 * never contacts the server.
 */
package com.cs.csgamesdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cs.csgamesdk.http.CS93GameSDKMasterAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.sdk.CSCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class UniqueIDUtil {
    public static void getUniqueId(final Context context, final CSCallback<String> callBack) {
        String uniqueid = (String) SharedPreferenceUtil.getPreference(context, "JSUNIQUEID", "");
        if (TextUtils.isEmpty(uniqueid)) {
            // The file lookup needs both WRITE_EXTERNAL_STORAGE and mounted storage. Otherwise it
            // is skipped and, with an empty preference, the server path below is taken.
            if (verifyStoragePermissions(context) && !TextUtils.isEmpty(getSDPath())) {
                uniqueid = readFile(getSDPath() + File.separator + ".jsunique");
                if (!TextUtils.isEmpty(uniqueid)) {
                    // An id found in the file is copied into the preference, so the next call
                    // stops at the preference lookup.
                    SharedPreferenceUtil.savePreference(context, "JSUNIQUEID", uniqueid);
                }
            }
        }
        Log.d("csgame", "uniqueid:" + uniqueid);
        if (!TextUtils.isEmpty(uniqueid)) {
            // A locally found id completes synchronously with code 1.
            callBack.onSuccess(1, uniqueid);
        } else {
            HashMap<String, Object> mapParams = new HashMap<>();
            CS93GameSDKMasterAsyTask.newInstance().doPost(context, "http://api.sdkhost.example/sdk/makeDeviceUniqueId", mapParams, null, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A response is accepted only when code is the string "1" and
                        // data.unique_id is non-empty. Without a data object, optJSONObject
                        // returns null, the chained call throws, and the catch below supplies a
                        // fallback id.
                        if ("1".equals(jsonObject.optString("code")) && !TextUtils.isEmpty(jsonObject.optJSONObject("data").optString("unique_id"))) {
                            Log.e("tag", "response:" + response);
                            SharedPreferenceUtil.savePreference(context, "JSUNIQUEID", jsonObject.optJSONObject("data").optString("unique_id"));
                            String path = UniqueIDUtil.getSDPath();
                            if (verifyStoragePermissions(context) && !TextUtils.isEmpty(path)) {
                                writeFile(path + File.separator + ".jsunique", jsonObject.optJSONObject("data").optString("unique_id"));
                            }
                            callBack.onSuccess(1, jsonObject.optJSONObject("data").optString("unique_id"));
                        } else {
                            // Any other response still succeeds. A random UUID with a fixed prefix
                            // is stored in the preference and file exactly like a server id, so
                            // later calls reuse it instead of asking the server again.
                            String fallbackId = "demoapp_" + UUID.randomUUID().toString();
                            SharedPreferenceUtil.savePreference(context, "JSUNIQUEID", fallbackId);
                            String path = getSDPath();
                            if (verifyStoragePermissions(context) && !TextUtils.isEmpty(path)) {
                                writeFile(path + File.separator + ".jsunique", fallbackId);
                            }
                            callBack.onSuccess(1, fallbackId);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures, such as malformed JSON, take the same fallback path as a
                        // rejected response.
                        String fallbackId = "demoapp_" + UUID.randomUUID().toString();
                        SharedPreferenceUtil.savePreference(context, "JSUNIQUEID", fallbackId);
                        String path = getSDPath();
                        if (verifyStoragePermissions(context) && !TextUtils.isEmpty(path)) {
                            writeFile(path + File.separator + ".jsunique", fallbackId);
                        }
                        callBack.onSuccess(1, fallbackId);
                    }

                }

                @Override
                public void onCancel() {
                    // Only a cancelled request reaches onFailure; every response, even an error,
                    // ends in onSuccess.
                    callBack.onFailure();
                }
            });
        }
    }

    /**
     * Returns "" when neither local source has an id. Unlike the callback version, it does not
     * copy a file id into the preference.
     */
    public static String getUniqueId(Context context) {
        String uniqueid = (String) SharedPreferenceUtil.getPreference(context, "JSUNIQUEID", "");
        if (TextUtils.isEmpty(uniqueid)) {
            if (verifyStoragePermissions(context) && !TextUtils.isEmpty(getSDPath())) {
                uniqueid = readFile(getSDPath() + File.separator + ".jsunique");
            }
        }
        return uniqueid;
    }

    /**
     * Returns the external storage root as a path string, or "" when storage is not mounted;
     * callers test this with TextUtils.isEmpty.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExists) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir == null ? "" : sdDir.toString();
    }

    /**
     * Only checks the current grant and never requests the permission.
     */
    public static boolean verifyStoragePermissions(Context context) {
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 将文本内容写入文件
     */
    public static boolean writeFile(String filename, String content) {
        File file = new File(filename);
        //如果父目录不存在，创建
        File fileparent = new File(file.getParent());
        if (!fileparent.exists()) {
            fileparent.mkdirs();
        }
        //第一步:创建文件
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //第二步：写入文件
        BufferedOutputStream out=null;
        try {
            // FileOutputStream truncates an existing file, so the file holds only the latest id
            // written.
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 读取文件的文本内容，文件不存在时返回空字符串
     */
    public static String readFile(String fileName) {
        String res = "";
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            StringBuilder sb = new StringBuilder();
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                byte[] temp = new byte[1024];
                int length;
                // Reads in 1024-byte chunks, appending each one until the stream ends.
                while ((length = in.read(temp)) > 0) {
                    sb.append(new String(temp, 0, length));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A read failure keeps whatever was appended before it; a missing path or a directory
            // returns "".
            res = sb.toString();
        }
        return res;
    }
}
