package com.cynonex.weiju.net.response.bulletin;

import java.util.List;

/**
 * The like counts of the bulletins a like or unlike touched.
 */
public class BulletinGroupInfo {

    private List<BulletinGroupItem> items;

    public List<BulletinGroupItem> getItems() {
        return items;
    }
}
