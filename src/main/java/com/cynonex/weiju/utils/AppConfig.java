package com.cynonex.weiju.utils;

import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.net.response.config.StorageServerInfo;
import com.cynonex.weiju.settings.ServerConfigLoader;

/**
 * Runtime switches of the app. The build constants they derive from are in the root
 * com.cynonex.weiju.AppConfig.
 */
public class AppConfig {

    /** Broadcast that makes MainActivity load its data again. */
    public static final String UPDATE_LOAD_DATA_ACTION = "Weiju.UI.ACTION_UPDATE_LOAD_DATA";

    /** Whether screens open and close with the app's own slide animations. */
    public static boolean isTransitionEnabled() {
        return true;
    }

    /** Whether error details are shown to the user as toasts (debug builds). */
    public static boolean isDemoMode() {
        return com.cynonex.weiju.AppConfig.DEBUG;
    }

    /** Whether the received SMS code is filled in for the user (debug builds). */
    public static boolean isOfflineMode() {
        return com.cynonex.weiju.AppConfig.DEBUG;
    }

    /** Whether the side menu hides itself after a handled click. */
    public static boolean isMenuAutoHideEnabled() {
        return true;
    }

    /** Whether the guides use the custom typeface: release builds only. */
    public static boolean isReleaseChannel() {
        return "release".equals(com.cynonex.weiju.AppConfig.BUILD_TYPE);
    }

    /** Whether loops waiting for an upload sleep between checks instead of spinning. */
    public static boolean shouldSleepWhileWaiting() {
        return true;
    }

    /**
     * The Qiniu upload token the server handed out with the storage server info; empty when none
     * is stored, in which case callers skip the upload.
     */
    public static String getUploadToken() {
        WeijuApplication app = WeijuApplication.getInstance();
        StorageServerInfo info = app == null ? null : ServerConfigLoader.getStorageServerInfo(app);
        if (info == null || info.getToken() == null) {
            return "";
        }
        return info.getToken();
    }
}
