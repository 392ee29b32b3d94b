/*
 * Success callback for the usage fetch made by loadUsages: it hands the parsed response to the
 * owning task, marks the result SUCCESS and clears loading, so the task can merge the response
 * into the local store.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.invitation.InvitationUsageRequest;
import com.cynonex.weiju.net.response.invitation.InvitationUsageResponse;
import com.cynonex.weiju.result.ServiceException;

class InvitationUsageCallback extends AsyncCallback<InvitationUsageResponse>.Callback {

    final InvitationUsageTask owner;

    InvitationUsageCallback(InvitationUsageTask owner, InvitationUsageRequest request) {
        request.super();

        this.owner = owner;
    }

    @Override
    public void onSuccess(InvitationUsageResponse response) {
        owner.response = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }

}
