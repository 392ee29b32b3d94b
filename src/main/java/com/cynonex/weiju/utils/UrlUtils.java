package com.cynonex.weiju.utils;

import android.text.TextUtils;

import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.net.response.config.StorageServerInfo;
import com.cynonex.weiju.settings.ServerConfigLoader;

/**
 * Turns the relative file paths the server sends (avatars, pictures) into full URLs on the
 * storage server.
 */
public class UrlUtils {

    /**
     * path prefixed with the storage server's base URL; a path that already has a scheme, an
     * empty path, or any path while no storage server is known comes back as it is.
     */
    public static String getFullUrl(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        WeijuApplication app = WeijuApplication.getInstance();
        StorageServerInfo info = app == null ? null : ServerConfigLoader.getStorageServerInfo(app);
        String base = info == null ? null : info.getBaseUrl();
        if (TextUtils.isEmpty(base)) {
            return path;
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }
}
