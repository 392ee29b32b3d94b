package com.cynonex.weiju.net.request.device;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.device.DeviceStatusResponse;

/**
 * Asks for the apartments a door device serves.
 */
public class DeviceStatusRequest extends AsyncCallback<DeviceStatusResponse> {

    private String deviceId;

    public DeviceStatusRequest(String deviceId) {
        this.deviceId = deviceId;
    }
}
