/*
 * Success callback for the usage fetch made by loadUsagesRange. Like the plain fetch callback, it
 * stores the response on the owning task, sets a SUCCESS result and clears loading, which lets
 * saveResponse run next.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.invitation.InvitationUsageRequest;
import com.cynonex.weiju.net.response.invitation.InvitationUsageResponse;
import com.cynonex.weiju.result.ServiceException;

class InvitationUsageRangeCallback extends AsyncCallback<InvitationUsageResponse>.Callback {

    final InvitationUsageTask owner;

    InvitationUsageRangeCallback(InvitationUsageTask owner, InvitationUsageRequest request) {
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
