/*
 * Receives a successful phone binding reply for a DeviceTask. It stores the response in
 * bindResponse for getBindStatus and getBindMessage, sets result to SUCCESS and clears the loading
 * flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.device.BindPhoneRequest;
import com.cynonex.weiju.net.response.device.BindPhoneResponse;
import com.cynonex.weiju.result.ServiceException;

class BindPhoneCallback extends AsyncCallback<BindPhoneResponse>.Callback {

    final DeviceTask owner;

    BindPhoneCallback(DeviceTask task, BindPhoneRequest request) {
        // Qualified superclass constructor call: the request becomes this inner callback's
        // enclosing AsyncCallback instance.
        request.super();
        owner = task;
    }

    @Override
    public void onSuccess(BindPhoneResponse response) {
        owner.bindResponse = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
