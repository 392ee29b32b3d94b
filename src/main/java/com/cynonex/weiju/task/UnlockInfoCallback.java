/*
 * Callback for the unlock info request. On success it marks the owning ElevatorTipPage as
 * successful, copies the returned sip number into the page's sipNumber field, and clears its
 * loading flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.elevator.UnlockInfoRequest;
import com.cynonex.weiju.api.response.elevator.UnlockResult;
import com.cynonex.weiju.result.ServiceException;

class UnlockInfoCallback extends AsyncCallback<UnlockResult>.Callback {

    final ElevatorTipPage owner;

    UnlockInfoCallback(final ElevatorTipPage owner, final UnlockInfoRequest request) {
        // The qualified super call binds this inner Callback to the given request.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(UnlockResult result) {
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.sipNumber = result.getSipNumber();
        owner.loading = false;
    }
}
