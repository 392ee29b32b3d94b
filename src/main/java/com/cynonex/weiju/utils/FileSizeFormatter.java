package com.cynonex.weiju.utils;

import java.util.Locale;

/**
 * Formats a byte count for display: "0B", "512B", "1.50KB", "12.30MB", "1.02GB".
 */
public class FileSizeFormatter {

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
