package com.cynonex.weiju.net.request.device;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.device.DeviceInfoResponse;

/**
 * Asks for the QR code of a door device.
 */
public class DeviceInfoRequest extends AsyncCallback<DeviceInfoResponse> {

    private String deviceId;

    public DeviceInfoRequest(String deviceId) {
        this.deviceId = deviceId;
    }
}
