package com.cynonex.weiju.net.request.bulletin;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.bulletin.BulletinOptionInfo;

/**
 * Asks for the full content of one bulletin: publisher, link, attachment, vote and like count.
 */
public class BulletinOptionRequest extends AsyncCallback<BulletinOptionInfo> {

    private int bulletinId;

    public BulletinOptionRequest(int bulletinId) {
        this.bulletinId = bulletinId;
    }
}
