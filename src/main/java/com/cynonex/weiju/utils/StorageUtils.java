package com.cynonex.weiju.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.cynonex.weiju.net.response.photo.MediaInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders and files on external storage. The root folder needs no context, so classes
 * can build their paths in static initialisers; every folder path ends with "/".
 */
public class StorageUtils {

    private static final String TAG = "StorageUtils";

    /** The app's root folder on external storage, e.g. /sdcard/weiju/. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/weiju/";
    }

    /** Where pictures the user saves go: the public Pictures folder, in a folder of the app. */
    public static String getPicturePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/weiju/";
    }

    /** The local file that caches the image at url; "" for an empty url. */
    public static String getLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return getRootPath() + "ad/" + url.hashCode() + ".jpg";
    }

    /** The address a photo is shown from: its uploaded URL, else its local file. */
    public static String getPhotoUrl(MediaInfo media) {
        if (media == null) {
            return null;
        }
        if (!TextUtils.isEmpty(media.getUrl())) {
            return media.getUrl();
        }
        return TextUtils.isEmpty(media.getPath()) ? null : "file://" + media.getPath();
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Creates the file, and its folders, when it does not exist. */
    public static void createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + path);
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (!file.delete()) {
            Logger2.warn(TAG, "cannot delete " + file);
        }
    }

    /** Copies the file at src to dst; false when it cannot be read or written. */
    public static boolean saveImage(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            createFile(dst);
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger2.error(TAG, "saveImage " + src + " -> " + dst + ": " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Saves the bitmap as a PNG file, creating its folder. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            createFile(path);
            out = new FileOutputStream(path);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Logger2.error(TAG, "saveBitmap " + path + ": " + e);
            return false;
        } finally {
            close(out);
        }
    }

    /** Lets the gallery know about a saved picture. */
    public static void scanMedia(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing left to do with it
            }
        }
    }
}
