package com.cynonex.weiju.api.response.photo;

/**
 * A photo-square group after joining it: its member count.
 */
public class PhotoGroupInfo {
    private int memberCount;

    public int getMemberCount() {
        return memberCount;
    }
}
