package com.cynonex.weiju.net.request.invitation;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.invitation.InvitationListResponse;

/**
 * Asks for the visitor invitations of the account, which the invitation screen stores.
 */
public class InvitationListRequest extends AsyncCallback<InvitationListResponse> {
}
