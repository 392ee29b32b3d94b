/*
 * Callback for the elevator detail request. On success it sets the owning ElevatorTipPage's result
 * to SUCCESS and clears its loading flag. The returned detail result is not stored anywhere.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.elevator.ElevatorDetailRequest;
import com.cynonex.weiju.api.response.elevator.ElevatorDetailResult;
import com.cynonex.weiju.result.ServiceException;

class ElevatorDetailCallback extends AsyncCallback<ElevatorDetailResult>.Callback {

    final ElevatorTipPage owner;

    ElevatorDetailCallback(ElevatorTipPage owner, ElevatorDetailRequest request) {
        // The qualified super call binds this inner Callback to the request that owns it.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(ElevatorDetailResult result) {
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
