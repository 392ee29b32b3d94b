/*
 * Callback for the elevator configuration request. On success it stores the returned configuration
 * on the owning ElevatorConfigPage, sets the page's result to SUCCESS, and clears its loading
 * flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.ElevatorConfigRequest;
import com.cynonex.weiju.api.response.ElevatorConfig;
import com.cynonex.weiju.result.ServiceException;

class ElevatorConfigCallback extends AsyncCallback<ElevatorConfig>.Callback {

    final ElevatorConfigPage owner;

    ElevatorConfigCallback(ElevatorConfigPage owner, ElevatorConfigRequest request) {
        // The qualified super call ties this inner Callback to the given request instance.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(ElevatorConfig elevatorConfig) {
        owner.elevatorConfig = elevatorConfig;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
