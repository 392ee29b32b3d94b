// Stand-in for the Cynonex VoIP SDK (not served): the older names of the VoipUtils helpers.
package com.cynonex.voip;

import android.content.Context;

import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCore;

import java.util.List;

/**
 * The call helpers under the names the older call screens use, plus whether a call is active.
 */
public final class CallStateChecker {

    private CallStateChecker() {
    }

    public static List<CynonexVoipCall> getCalls(CynonexVoipCore core) {
        return VoipUtils.getCalls(core);
    }

    public static String getUsernameFromUri(String uri) {
        return VoipUtils.getUsernameFromAddress(uri);
    }

    public static boolean isHighBandwidthConnection(Context context) {
        return VoipUtils.isHighBandwidthConnection(context);
    }

    /** Whether the call is answered and not ended (false for null). */
    public static boolean isActive(CynonexVoipCall call) {
        if (call == null) {
            return false;
        }
        CynonexVoipCall.State s = call.getState();
        return s == CynonexVoipCall.State.Connected || s == CynonexVoipCall.State.StreamsRunning
                || s == CynonexVoipCall.State.CallUpdatedByRemote;
    }
}
