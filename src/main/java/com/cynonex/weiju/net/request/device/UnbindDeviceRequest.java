/*
 * Holds only the device id, set once by the constructor; the AsyncCallback type argument fixes the
 * answer as UnbindResponse.
 */
package com.cynonex.weiju.net.request.device;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.device.UnbindResponse;

/**
 * Unbinds this account from a door device.
 */
public class UnbindDeviceRequest extends AsyncCallback<UnbindResponse> {

    private String deviceId;

    public UnbindDeviceRequest(String deviceId) {
        this.deviceId = deviceId;
    }
}
