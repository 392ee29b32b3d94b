package com.cynonex.weiju.net.response.invitation;

import java.util.List;

/**
 * A page of the uses of an invitation; {@code nextId} is the id the next page starts at (0 or less:
 * none).
 */
public class InvitationUsageResponse {

    private int count;
    private List<InvitationUsageItem> items;
    private int nextId;

    public int getCount() {
        return count;
    }

    public List<InvitationUsageItem> getItems() {
        return items;
    }

    public int getNextId() {
        return nextId;
    }
}
