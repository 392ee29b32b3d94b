/*
 * Receives a successful device info reply for a DeviceTask. It stores the response for
 * fetchDeviceInfo and getQrContent, sets result to SUCCESS and clears the loading flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.device.DeviceInfoRequest;
import com.cynonex.weiju.net.response.device.DeviceInfoResponse;
import com.cynonex.weiju.result.ServiceException;

class DeviceInfoCallback extends AsyncCallback<DeviceInfoResponse>.Callback {

    final DeviceTask owner;

    DeviceInfoCallback(DeviceTask task, DeviceInfoRequest request) {
        // Qualified superclass constructor call: the request is the enclosing AsyncCallback
        // instance this inner callback belongs to.
        request.super();
        owner = task;
    }

    @Override
    public void onSuccess(DeviceInfoResponse response) {
        owner.deviceInfoResponse = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
