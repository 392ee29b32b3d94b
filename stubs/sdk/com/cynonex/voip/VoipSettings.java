// Stand-in for the Cynonex VoIP SDK (not served): the core's video settings.
package com.cynonex.voip;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Video settings, read from the SDK's preferences file ("cynonex_voip": "video_enabled",
 * default true; "video_auto_accept", default false).
 */
public class VoipSettings {
    static final String PREFS = "cynonex_voip";
    private static final VoipSettings INSTANCE = new VoipSettings();

    public static VoipSettings getInstance() {
        return INSTANCE;
    }

    public boolean isVideoEnabled() {
        SharedPreferences p = prefs();
        return p == null || p.getBoolean("video_enabled", true);
    }

    public boolean shouldAutoAcceptVideoRequests() {
        SharedPreferences p = prefs();
        return p != null && p.getBoolean("video_auto_accept", false);
    }

    /** The SDK's preferences, or null while no manager runs. */
    static SharedPreferences prefs() {
        if (!CynonexVoipManager.isInstanciated()) {
            return null;
        }
        return CynonexVoipManager.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
