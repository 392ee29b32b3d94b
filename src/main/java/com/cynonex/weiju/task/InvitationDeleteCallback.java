/*
 * Success callback for the invitation delete request: it stores a SUCCESS result on the owning
 * InvitationUsageTask and clears its loading flag, after which deleteInvitation removes the local
 * copies.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.invitation.InvitationRequest;
import com.cynonex.weiju.net.response.invitation.InvitationResponse;
import com.cynonex.weiju.result.ServiceException;

class InvitationDeleteCallback extends AsyncCallback<InvitationResponse>.Callback {

    final InvitationUsageTask owner;

    InvitationDeleteCallback(InvitationUsageTask owner, InvitationRequest request) {
        request.super();

        this.owner = owner;
    }

    @Override
    public void onSuccess(InvitationResponse response) {
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }

}
