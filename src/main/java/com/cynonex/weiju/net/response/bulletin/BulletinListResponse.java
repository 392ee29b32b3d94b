package com.cynonex.weiju.net.response.bulletin;

import java.util.List;

/**
 * A page of bulletins; {@code syncId} is the id the next page starts at (0 or less: none).
 */
public class BulletinListResponse {

    private int count;
    private List<BulletinItem> bulletins;
    private int syncId;

    public int getCount() {
        return count;
    }

    public List<BulletinItem> getBulletins() {
        return bulletins;
    }

    public int getSyncId() {
        return syncId;
    }
}
