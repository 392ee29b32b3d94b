/*
 * Callback for InvitationListTask's request, which hands the response and a SUCCESS result to the
 * task fields that onLoad reads after start returns.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.invitation.InvitationListRequest;
import com.cynonex.weiju.net.response.invitation.InvitationListResponse;
import com.cynonex.weiju.result.ServiceException;

/**
 * Stores the invitation list and a success result on the task; loading is cleared last.
 */
class InvitationListCallback extends AsyncCallback<InvitationListResponse>.Callback {

    final InvitationListTask owner;

    InvitationListCallback(InvitationListTask owner, InvitationListRequest request) {
        // Callback is an inner class of AsyncCallback, so it needs an enclosing instance: the
        // request passed in is it.
        request.super();

        this.owner = owner;
    }

    @Override
    public void onSuccess(InvitationListResponse response) {
        owner.response = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        // Set only after response and result are written, so anything waiting for this flag finds
        // both in place.
        owner.loading = false;
    }
}
