package com.cynonex.weiju.api.response.repair;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of repairs (one page of the account's repairs, or the one repair a query found).
 */
public class RepairListResult {
    private List<RepairResult> repairs = new ArrayList<>();

    /** The same list under the name the push fetch reads. */
    private List<RepairResult> items = new ArrayList<>();

    public List<RepairResult> getRepairs() {
        return repairs;
    }

    public List<RepairResult> getItems() {
        return items;
    }
}
