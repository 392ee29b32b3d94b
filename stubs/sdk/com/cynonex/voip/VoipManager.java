// Stand-in for the Cynonex VoIP SDK (not served): the account view of the running core.
package com.cynonex.voip;

import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipProxyConfig;

/**
 * The account (default identity) the core uses, and its name.
 */
public final class VoipManager {
    private static final VoipManager INSTANCE = new VoipManager();

    public static VoipManager getInstance() {
        return INSTANCE;
    }

    /** The default identity, or null without a core or account. */
    public CynonexVoipProxyConfig getCurrentAccount() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        return core == null ? null : core.getDefaultProxyConfig();
    }

    /** The account's user name; "" for none. */
    public String getAccountName(CynonexVoipProxyConfig account) {
        return account == null ? "" : account.getUserName();
    }
}
