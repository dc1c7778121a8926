/*
 * Starts the gallery or the camera from one stored activity and turns what they return into a file
 * path in the app's cache directory. init must run first; until then each opener and the copier
 * log an error and return without doing anything. openCamera records its target file in
 * sTempFilePath before launching, because the camera hands back no path. A gallery result instead
 * carries a Uri, which CopyImageToCacheDir copies into a fresh cache file whose path it returns.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery (request 1002) or takes a photo (request 1001). The activity's
 * onActivityResult reads the result: the photo is at sTempFilePath, a picked Uri is copied with
 * CopyImageToCacheDir.
 */
public class ImagePickerHelper {
    private static final String TAG = "ImagePickerHelper";

    /**
     * These codes come back as requestCode in the activity's onActivityResult, which tells the two
     * kinds of result apart by them.
     */
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_PHOTO_LIBRARY = 1002;

    /** Path of the file the camera writes the last photo to. */
    public static String sTempFilePath = null;

    /**
     * Shared by all three methods and set only by init; nothing here clears it.
     */
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void openPhotoLibrary() {
        if (sActivity == null) {
            Log.e(TAG, "openPhotoLibrary before init");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            // startActivityForResult throws ActivityNotFoundException when no installed app
            // handles the intent; catching it only logs, so the game keeps running.
            sActivity.startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no gallery app: " + e.getMessage());
        }
    }

    public static void openCamera() {
        if (sActivity == null) {
            Log.e(TAG, "openCamera before init");
            return;
        }
        // The millisecond timestamp gives each photo a new name of the form camera_<millis>.jpg in
        // the cache dir.
        File photo = new File(sActivity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // Set before the camera starts because the result handler reads the photo from this field.
        // Each later openCamera overwrites it, even if that launch then fails.
        sTempFilePath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a content Uri from the FileProvider whose authority is the
        // package name plus ".fileprovider". getUriForFile throws if that provider is not declared
        // with a path covering the cache dir.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(sActivity, sActivity.getPackageName() + ".fileprovider", photo));
        // These flags let the camera app write the photo to that Uri and read it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            sActivity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no camera app: " + e.getMessage());
        }
    }

    /**
     * Copies the content behind the Uri into a new file in the cache dir; returns its path, or
     * null when the Uri cannot be read.
     */
    public static String CopyImageToCacheDir(Uri uri) {
        if (sActivity == null || uri == null) {
            Log.e(TAG, "CopyImageToCacheDir without activity or uri");
            return null;
        }
        // The extension comes from the content's MIME type, so image/png gives "png". With no
        // type, or a type with no known extension, the copy is named .jpg.
        String type = sActivity.getContentResolver().getType(uri);
        String ext = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        File copy = new File(sActivity.getCacheDir(), "pick_" + System.currentTimeMillis() + "." + (ext != null ? ext : "jpg"));
        // try-with-resources closes both streams on every path, the early null return included.
        try (InputStream in = sActivity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                Log.e(TAG, "cannot open " + uri);
                return null;
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                // The copy runs in 8 KB chunks until read returns -1. Only len bytes are written
                // each time, because the last chunk is usually partial.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            Log.i(TAG, "copied " + uri + " to " + copy.getAbsolutePath());
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copy " + uri + " failed: " + e.getMessage());
            // On any failure the partly written copy is deleted so no truncated image remains;
            // delete simply returns false if the file was never created.
            copy.delete();
            return null;
        }
    }
}
