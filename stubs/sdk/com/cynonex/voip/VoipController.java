// Stand-in for the Cynonex VoIP SDK (not served): control over the lines the core holds.
package com.cynonex.voip;

import com.cynonex.voip.core.CynonexVoipCore;

/**
 * Whether the core runs, how many calls (lines) it holds, and releasing them all.
 */
public final class VoipController {
    private static final VoipController INSTANCE = new VoipController();

    public static VoipController getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull() != null;
    }

    public int getCount() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        return core == null ? 0 : core.getCallsNb();
    }

    /** Ends every call the core holds. */
    public void release() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core != null) {
            core.terminateAllCalls();
        }
    }
}
