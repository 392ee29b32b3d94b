package com.cynonex.weiju.net.response.photo;

import java.util.List;

/**
 * A page of album photos; {@code nextOffset} is where the next page starts (0 or less: none).
 */
public class DeviceResult {

    private int count;
    private List<PhotoInfo> items;
    private int nextOffset;

    public int getCount() {
        return count;
    }

    public List<PhotoInfo> getItems() {
        return items;
    }

    public int getNextOffset() {
        return nextOffset;
    }
}
