package com.cynonex.weiju.api.request.elevator;

import com.cynonex.weiju.api.response.elevator.ElevatorDetailResult;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Unlocks the elevator through the door station of the given SIP number.
 */
public class UnlockRequest extends AsyncCallback<ElevatorDetailResult> {
    private String sipNumber;

    public UnlockRequest(String sipNumber) {
        this.sipNumber = sipNumber;
    }
}
