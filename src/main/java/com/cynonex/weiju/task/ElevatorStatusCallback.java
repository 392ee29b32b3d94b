/*
 * Callback for the elevator status request. On success it stores the returned status on
 * ElevatorStatusPage. It sets called to true only when the status state equals 1, then marks the
 * page successful and not loading.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.ElevatorStatusRequest;
import com.cynonex.weiju.api.response.ElevatorStatus;
import com.cynonex.weiju.result.ServiceException;

class ElevatorStatusCallback extends AsyncCallback<ElevatorStatus>.Callback {

    final ElevatorStatusPage page;

    ElevatorStatusCallback(ElevatorStatusPage page, ElevatorStatusRequest request) {
        // The qualified super call binds this inner Callback to the given request.
        request.super();
        this.page = page;
    }

    @Override
    public void onSuccess(ElevatorStatus result) {
        page.status = result;
        page.called = (page.status.getState() == 1);
        page.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        page.loading = false;
    }
}
