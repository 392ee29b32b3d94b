package com.cynonex.weiju.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP into a folder.
 */
public class DownloadUtils {

    private static final String TAG = "DownloadUtils";

    /**
     * Downloads url to dir/fileName. Returns 1 when the file was downloaded, 0 when it was already
     * there and reload is false, -2 on a failure worth one more try (no connection, time-out,
     * broken transfer) and -1 on any other failure (answer other than 200, file not writable).
     */
    public static int download(String url, String dir, String fileName, boolean reload) {
        File target = new File(dir, fileName);
        if (!reload && target.exists() && target.length() > 0) {
            return 0;
        }
        File temp = new File(dir, fileName + ".download");
        try {
            StorageUtils.createFile(temp.getPath());
        } catch (IOException e) {
            Logger2.warn(TAG, "download " + url + ": " + e);
            return -1;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Logger2.warn(TAG, "download " + url + ": HTTP " + status);
                return -1;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                Logger2.warn(TAG, "download " + url + ": cannot write " + target);
                return -1;
            }
            return 1;
        } catch (IOException e) {
            Logger2.warn(TAG, "download " + url + ": " + e);
            return -2;
        } finally {
            StorageUtils.close(in);
            StorageUtils.close(out);
            if (temp.exists()) {
                temp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
