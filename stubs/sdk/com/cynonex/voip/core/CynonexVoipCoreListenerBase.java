// Stand-in for the Cynonex VoIP SDK (not served): the core's listener, with no-op callbacks.
package com.cynonex.voip.core;

/**
 * Callbacks of a {@link CynonexVoipCore}, delivered on the main looper in the order the events
 * happen. Subclasses override what they need.
 */
public class CynonexVoipCoreListenerBase {

    public void registrationState(CynonexVoipCore core, CynonexVoipProxyConfig config,
            CynonexVoipCore.RegistrationState state, String message) {
    }

    public void callState(CynonexVoipCore core, CynonexVoipCall call, CynonexVoipCall.State state, String message) {
    }

    public void messageReceived(CynonexVoipCore core, CynonexVoipChatRoom room, CynonexVoipChatMessage message) {
    }

    public void infoReceived(CynonexVoipCore core, CynonexVoipCall call, CynonexVoipInfoMessage info) {
    }

    public void callVideoTimeout(CynonexVoipCore core, CynonexVoipCall call) {
    }
}
