/*
 * Callback for the unlock request. On success it sets the owning ElevatorTipPage's result to
 * SUCCESS. Unlike the other callbacks in this package, it leaves the page's loading flag unchanged
 * and does not store the returned result.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.elevator.UnlockRequest;
import com.cynonex.weiju.api.response.elevator.ElevatorDetailResult;
import com.cynonex.weiju.result.ServiceException;

class UnlockCallback extends AsyncCallback<ElevatorDetailResult>.Callback {

    final ElevatorTipPage owner;

    UnlockCallback(ElevatorTipPage owner, UnlockRequest request) {
        // The qualified super call binds this inner Callback to the unlock request.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(ElevatorDetailResult result) {
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }
}
