// Stand-in for the Cynonex VoIP SDK (not served): the VoIP service's camera control.
package com.cynonex.voip;

import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCore;

/**
 * Applies a camera change: the current video call is re-negotiated so that it sends from the
 * core's video device.
 */
public final class VoipServiceProxy {
    private static final VoipServiceProxy INSTANCE = new VoipServiceProxy();

    public static VoipServiceProxy getInstance() {
        return INSTANCE;
    }

    public void refreshCamera() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        CynonexVoipCall call = core == null ? null : core.getCurrentCall();
        if (call != null && call.getCurrentParamsCopy().getVideoEnabled()) {
            core.updateCall(call, null);
        }
    }
}
