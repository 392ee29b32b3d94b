/*
 * Streams a file through MD5 in 8 KB blocks and renders the 16-byte digest as 32 hex digits.
 */
package com.cynonex.weiju.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of files.
 */
public class Md5Utils {

    /** The MD5 of the file's bytes as lower-case hex; "" when it cannot be read. */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns the signed byte into 0-255, and %02x pads it to two
                // digits, so 10 gives 0a and -1 gives ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger2.error("Md5Utils", "getFileMd5 " + file + ": " + e);
            // A missing or unreadable file is logged and yields the empty string, not an
            // exception.
            return "";
        } finally {
            StorageUtils.close(in);
        }
    }
}
