/*
 * Keeps only the id of the invitation to delete, set at construction; the answer is typed as
 * InvitationResponse through AsyncCallback.
 */
package com.cynonex.weiju.net.request.invitation;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.invitation.InvitationResponse;

/**
 * Deletes a visitor invitation.
 */
public class InvitationRequest extends AsyncCallback<InvitationResponse> {

    private int invitationId;

    public InvitationRequest(int invitationId) {
        this.invitationId = invitationId;
    }
}
