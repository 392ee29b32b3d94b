package com.cynonex.weiju.api.request.account;

import com.cynonex.weiju.api.response.account.PhoneCheckResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Asks the server to send a verification code (mcode) to a phone number.
 */
public class CheckPhoneRequest extends AsyncCallback<PhoneCheckResponse> {
    private String phone;

    public CheckPhoneRequest(String phone) {
        this.phone = phone;
    }
}
