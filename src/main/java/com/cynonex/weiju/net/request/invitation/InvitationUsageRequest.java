package com.cynonex.weiju.net.request.invitation;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.invitation.InvitationUsageResponse;

/**
 * Asks for a page of the uses of a visitor invitation from {@code cursor} on; a {@code since} of -1
 * passes no time bound.
 */
public class InvitationUsageRequest extends AsyncCallback<InvitationUsageResponse> {

    private int invitationId;
    private int cursor;
    private long since;

    public InvitationUsageRequest(int invitationId, int cursor, long since) {
        this.invitationId = invitationId;
        this.cursor = cursor;
        this.since = since;
    }
}
