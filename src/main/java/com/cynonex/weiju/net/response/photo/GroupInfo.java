package com.cynonex.weiju.net.response.photo;

/**
 * The photo square summary of a group: its group, resource and support counts, beside the page
 * of its photos.
 */
public class GroupInfo extends DeviceResult {

    private int groupCount;
    private int resourceCount;
    private int supportCount;

    public int getGroupCount() {
        return groupCount;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public int getSupportCount() {
        return supportCount;
    }
}
