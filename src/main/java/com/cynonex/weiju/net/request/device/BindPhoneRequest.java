/*
 * Holds the two values of a bind, both set once in the constructor; the AsyncCallback type
 * argument fixes the answer as BindPhoneResponse.
 */
package com.cynonex.weiju.net.request.device;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.device.BindPhoneResponse;

/**
 * Binds a phone number to a door device.
 */
public class BindPhoneRequest extends AsyncCallback<BindPhoneResponse> {

    private String deviceId;
    private String phone;

    public BindPhoneRequest(String deviceId, String phone) {
        this.deviceId = deviceId;
        this.phone = phone;
    }
}
