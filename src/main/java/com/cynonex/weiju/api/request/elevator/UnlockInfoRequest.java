package com.cynonex.weiju.api.request.elevator;

import com.cynonex.weiju.api.response.elevator.UnlockResult;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Asks for the SIP number of the door station that unlocks the elevator.
 */
public class UnlockInfoRequest extends AsyncCallback<UnlockResult> {
    public UnlockInfoRequest() {
    }
}
