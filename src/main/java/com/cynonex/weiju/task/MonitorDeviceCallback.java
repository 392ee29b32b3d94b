/*
 * Hands a monitor list response to its MonitorDeviceTask, marking the task's result as success and
 * clearing its loading flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.monitor.MonitorRequest;
import com.cynonex.weiju.net.response.monitor.MonitorListResponse;
import com.cynonex.weiju.result.ServiceException;

class MonitorDeviceCallback extends
        AsyncCallback<MonitorListResponse>.Callback {
    final MonitorDeviceTask owner;

    MonitorDeviceCallback(MonitorDeviceTask owner, MonitorRequest request) {
        // Callback is an inner class of AsyncCallback, so the request serves as its enclosing
        // instance.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onResult(MonitorListResponse response) {
        owner.fetchResult = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
