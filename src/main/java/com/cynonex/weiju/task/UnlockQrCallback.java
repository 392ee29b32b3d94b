/*
 * Completes a QR code unlock request for UnlockTask: the reply body is ignored, and a successful
 * reply is recorded as SUCCESS before loading is cleared.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.unlock.QrCodeUnlockRequest;
import com.cynonex.weiju.api.response.unlock.QrCodeUnlockResponse;
import com.cynonex.weiju.result.ServiceException;

class UnlockQrCallback extends
        AsyncCallback<QrCodeUnlockResponse>.Callback {
    final UnlockTask task;

    UnlockQrCallback(UnlockTask task, QrCodeUnlockRequest request) {
        request.super();
        this.task = task;
    }

    /**
     * @see com.cynonex.weiju.net.AsyncCallback.Callback#onSuccess(java.lang.Object)
     */
    @Override
    public void onSuccess(QrCodeUnlockResponse response) {
        // result is the only output; UnlockTask exposes no other data from the unlock.
        task.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        task.loading = false;
    }
}
