package com.cynonex.weiju.net.response.monitor;

import java.util.List;

/**
 * The monitor cameras the apartment may watch.
 */
public class MonitorListResponse {

    private int count;
    private List<MonitorItem> items;

    public int getCount() {
        return count;
    }

    public List<MonitorItem> getItems() {
        return items;
    }
}
