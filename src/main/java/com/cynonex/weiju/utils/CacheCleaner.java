package com.cynonex.weiju.utils;

import java.io.File;

/**
 * Measures the app's caches (StorageUtils.deleteFile empties them).
 */
public class CacheCleaner {

    /** Size in bytes of a file, or of a folder with everything in it; 0 when it does not exist. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }
}
