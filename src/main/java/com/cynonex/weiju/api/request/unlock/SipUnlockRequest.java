package com.cynonex.weiju.api.request.unlock;

import com.cynonex.weiju.api.response.unlock.SipUnlockResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Opens the door of the door station with the given SIP number.
 */
public class SipUnlockRequest extends AsyncCallback<SipUnlockResponse> {
    private String sipNum;

    public SipUnlockRequest(String sipNum) {
        this.sipNum = sipNum;
    }
}
