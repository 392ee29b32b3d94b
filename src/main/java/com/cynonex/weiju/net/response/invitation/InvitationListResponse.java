package com.cynonex.weiju.net.response.invitation;

import com.cynonex.weiju.db.base.Invitation;

import java.util.List;

/**
 * The visitor invitations of the account, each with its sound key's address and the times it was
 * made and runs out (Unix seconds).
 */
public class InvitationListResponse {

    private int count;
    private List<Invitation> items;

    public int getCount() {
        return count;
    }

    public List<Invitation> getItems() {
        return items;
    }
}
