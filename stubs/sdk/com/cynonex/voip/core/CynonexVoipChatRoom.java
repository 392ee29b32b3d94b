// Stand-in for the Cynonex VoIP SDK (not served): a chat (SIP MESSAGE) conversation with one peer.
package com.cynonex.voip.core;

/**
 * Messages to and from one peer address; made by
 * {@link CynonexVoipCore#getOrCreateChatRoom(String)}.
 */
public class CynonexVoipChatRoom {
    final CynonexVoipCore core;
    final CynonexVoipAddress peer;

    CynonexVoipChatRoom(CynonexVoipCore core, CynonexVoipAddress peer) {
        this.core = core;
        this.peer = peer;
    }

    public CynonexVoipChatMessage createCynonexVoipChatMessage(String text) {
        return new CynonexVoipChatMessage(text);
    }

    /**
     * Sends the message to the peer; the listener is told InProgress, then Delivered or
     * NotDelivered (no registration or no network), on the main looper.
     */
    public void sendMessage(CynonexVoipChatMessage message, CynonexVoipChatMessage.StateListener listener) {
        core.sendChat(this, message, listener);
    }
}
