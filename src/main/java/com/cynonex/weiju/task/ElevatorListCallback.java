/*
 * Callback for the elevator list request. On success it stores the list on the owning
 * ElevatorTipPage, marks the page successful and not loading, and then asks the page to broadcast
 * a tip for the nearest elevator.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.elevator.ElevatorListRequest;
import com.cynonex.weiju.api.response.elevator.ElevatorListResult;
import com.cynonex.weiju.result.ServiceException;

class ElevatorListCallback extends AsyncCallback<ElevatorListResult>.Callback {

    final ElevatorTipPage owner;

    ElevatorListCallback(final ElevatorTipPage owner, ElevatorListRequest request) {
        request.super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(ElevatorListResult result) {
        owner.elevatorListResult = result;

        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;

        // This runs after the result is stored because the call reads the elevators back through
        // owner.elevatorListResult.
        owner.broadcastElevatorTip(owner.elevatorListResult.getElevators());
    }
}
