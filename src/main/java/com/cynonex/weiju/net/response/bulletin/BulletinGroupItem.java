package com.cynonex.weiju.net.response.bulletin;

/**
 * One bulletin's like count in a {@link BulletinGroupInfo}.
 */
public class BulletinGroupItem {

    private int id;
    private int likeCount;

    public int getId() {
        return id;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
