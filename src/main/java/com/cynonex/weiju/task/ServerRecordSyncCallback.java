/*
 * Delivers the reply to a paged call record request into the owning CallRecordTask. The reply goes
 * into serverResult, the task's result becomes SUCCESS and its loading flag is cleared.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.call.ServerRecordPageRequest;
import com.cynonex.weiju.net.response.call.ServerRecordResult;
import com.cynonex.weiju.result.ServiceException;

class ServerRecordSyncCallback extends AsyncCallback<ServerRecordResult>.Callback {
    final CallRecordTask owner;

    ServerRecordSyncCallback(CallRecordTask owner, ServerRecordPageRequest request) {
        // Callback is an inner class of AsyncCallback, so the request serves as the enclosing
        // instance of this callback.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onResult(ServerRecordResult result) {
        owner.serverResult = result;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
