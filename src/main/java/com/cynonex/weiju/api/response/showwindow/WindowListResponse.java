package com.cynonex.weiju.api.response.showwindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The show windows (banners) of a community: how many there are and the windows.
 */
public class WindowListResponse {
    private int count;
    private List<WindowItem> list = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public List<WindowItem> getList() {
        return list;
    }

    /** The same list as {@link #getList()}. */
    public List<WindowItem> getWindows() {
        return list;
    }
}
