// Stand-in for the Cynonex VoIP SDK (not served): a SIP INFO message sent within a call.
package com.cynonex.voip.core;

/**
 * The body of a SIP INFO request; made by {@link CynonexVoipCore#createInfoMessage()}, sent with
 * {@link CynonexVoipCall#sendInfoMessage(CynonexVoipInfoMessage)}.
 */
public class CynonexVoipInfoMessage {
    private CynonexVoipContent content;

    CynonexVoipInfoMessage() {
    }

    public CynonexVoipContent getContent() {
        return content;
    }

    public void setContent(CynonexVoipContent content) {
        this.content = content;
    }
}
