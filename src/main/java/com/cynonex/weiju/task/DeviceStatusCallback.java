/*
 * Receives a successful device status reply for a DeviceTask. It stores the response so
 * fetchDeviceStatus can save its apartment list, then sets result to SUCCESS and clears the
 * loading flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.device.DeviceStatusRequest;
import com.cynonex.weiju.net.response.device.DeviceStatusResponse;
import com.cynonex.weiju.result.ServiceException;

class DeviceStatusCallback extends AsyncCallback<DeviceStatusResponse>.Callback {

    final DeviceTask owner;

    DeviceStatusCallback(DeviceTask task, DeviceStatusRequest request) {
        // Qualified superclass constructor call: it binds this inner callback to the request as
        // its enclosing AsyncCallback instance.
        request.super();
        owner = task;
    }

    @Override
    public void onSuccess(DeviceStatusResponse response) {
        owner.deviceStatusResponse = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
