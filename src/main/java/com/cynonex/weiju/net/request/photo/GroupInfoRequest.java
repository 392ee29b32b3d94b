package com.cynonex.weiju.net.request.photo;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.photo.GroupInfo;

/**
 * Asks for the photo square summary of a group (an empty id means the account's own): group,
 * resource and support counts, with the group's photos.
 */
public class GroupInfoRequest extends AsyncCallback<GroupInfo> {

    private String groupId;

    public GroupInfoRequest(String groupId) {
        this.groupId = groupId;
    }
}
