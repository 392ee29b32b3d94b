package com.cynonex.weiju.net.request.bulletin;

/**
 * One action of a {@link BulletinGroupRequest}: like (1) or unlike (-1) the bulletin {@code id}.
 */
public class BulletinUpdateItem {

    private int id;
    private int action;

    public void setId(int id) {
        this.id = id;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
