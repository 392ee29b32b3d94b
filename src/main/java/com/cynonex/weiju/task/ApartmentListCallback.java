/*
 * Receives a successful apartment list reply for a DeviceTask. It stores the response on the task,
 * sets the task's result to SUCCESS and clears its loading flag, so the task can read the response
 * afterwards.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.device.ApartmentListRequest;
import com.cynonex.weiju.net.response.device.ApartmentListResponse;
import com.cynonex.weiju.result.ServiceException;

class ApartmentListCallback extends AsyncCallback<ApartmentListResponse>.Callback {

    final DeviceTask owner;

    ApartmentListCallback(DeviceTask task, ApartmentListRequest request) {
        // Qualified superclass constructor call: it makes the request the enclosing AsyncCallback
        // instance of this inner callback.
        request.super();
        owner = task;
    }

    @Override
    public void onSuccess(ApartmentListResponse response) {
        owner.apartmentResponse = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
