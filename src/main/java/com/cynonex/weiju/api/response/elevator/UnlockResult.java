package com.cynonex.weiju.api.response.elevator;

/**
 * The door station that unlocks the elevator: its SIP number.
 */
public class UnlockResult {
    private String sipNumber;

    public String getSipNumber() {
        return sipNumber;
    }
}
