package com.cynonex.weiju.net.response.repair;

import java.util.List;

/**
 * The repair records a push message announced.
 */
public class RepairListResult {

    private List<RepairResult> items;

    public List<RepairResult> getItems() {
        return items;
    }
}
