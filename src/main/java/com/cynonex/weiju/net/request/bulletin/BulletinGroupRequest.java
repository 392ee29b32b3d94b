package com.cynonex.weiju.net.request.bulletin;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.bulletin.BulletinGroupInfo;

import java.util.List;

/**
 * Sends like (1) or unlike (-1) actions on bulletins; the answer holds their new like counts.
 */
public class BulletinGroupRequest extends AsyncCallback<BulletinGroupInfo> {

    private List<BulletinUpdateItem> items;

    public BulletinGroupRequest(List<BulletinUpdateItem> items) {
        this.items = items;
    }
}
