// Stand-in for the Cynonex VoIP SDK (not served): a SIP MESSAGE (chat) text.
package com.cynonex.voip.core;

/**
 * A text sent or received in a {@link CynonexVoipChatRoom}.
 */
public class CynonexVoipChatMessage {

    /** Delivery state reported to the sender. */
    public enum State {
        Idle, InProgress, Delivered, NotDelivered
    }

    /** Told each delivery state of a sent message. */
    public interface StateListener {
        void onCynonexVoipChatMessageStateChanged(CynonexVoipChatMessage msg, State state);
    }

    private final String text;

    CynonexVoipChatMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
