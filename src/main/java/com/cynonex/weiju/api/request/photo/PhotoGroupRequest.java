package com.cynonex.weiju.api.request.photo;

import com.cynonex.weiju.api.response.photo.PhotoGroupInfo;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Joins the photo-square group of the given id; answered with the group's member count.
 */
public class PhotoGroupRequest extends AsyncCallback<PhotoGroupInfo> {
    private String groupId;

    public PhotoGroupRequest(String groupId) {
        this.groupId = groupId;
    }
}
