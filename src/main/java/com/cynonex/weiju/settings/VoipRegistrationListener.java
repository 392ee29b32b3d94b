/*
 * Receives registration-state callbacks from the VoIP core and posts each state, wrapped in a
 * RegistrationStateRunnable, to the activity's call status view, so showCallStatus runs on that
 * view's UI thread.
 */
package com.cynonex.weiju.settings;

import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreListenerBase;
import com.cynonex.voip.core.CynonexVoipProxyConfig;

class VoipRegistrationListener extends CynonexVoipCoreListenerBase {
    final SettingActivity activity;

    VoipRegistrationListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void registrationState(CynonexVoipCore lc, CynonexVoipProxyConfig proxy,
            CynonexVoipCore.RegistrationState state, String message) {
        activity.callStatusView.post(new RegistrationStateRunnable(this, state));
    }
}
