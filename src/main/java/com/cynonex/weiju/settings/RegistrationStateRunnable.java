/*
 * Carries one VoIP registration state from VoipRegistrationListener to the settings screen; run()
 * hands that state to the activity's showCallStatus.
 */
package com.cynonex.weiju.settings;

import com.cynonex.voip.core.CynonexVoipCore;

class RegistrationStateRunnable implements Runnable {
    final VoipRegistrationListener owner;
    final CynonexVoipCore.RegistrationState state;

    RegistrationStateRunnable(VoipRegistrationListener owner, CynonexVoipCore.RegistrationState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void run() {
        owner.activity.showCallStatus(state);
    }
}
