package com.cynonex.weiju.net.request.register;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.ServerResponse;

/**
 * Reports the push registration id of this device to the server; the answer is the plain envelope.
 */
public class RegistrationIdRequest extends AsyncCallback<ServerResponse> {

    private String registrationId;

    public RegistrationIdRequest(String registrationId) {
        this.registrationId = registrationId;
    }
}
