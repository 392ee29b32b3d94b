/*
 * Completes a SIP unlock request for UnlockTask; the reply body is not read, and a successful
 * reply sets SUCCESS and clears loading.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.unlock.SipUnlockRequest;
import com.cynonex.weiju.api.response.unlock.SipUnlockResponse;
import com.cynonex.weiju.result.ServiceException;

class UnlockSipCallback extends
        AsyncCallback<SipUnlockResponse>.Callback {
    final UnlockTask task;

    UnlockSipCallback(UnlockTask task, SipUnlockRequest request) {
        request.super();
        this.task = task;
    }
    /**
     * @see com.cynonex.weiju.net.AsyncCallback.Callback#onSuccess(java.lang.Object)
     */
    @Override
    public void onSuccess(SipUnlockResponse response) {
        // As with the QR path, the unlock outcome reaches callers only through result.
        task.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        task.loading = false;
    }
	
}
