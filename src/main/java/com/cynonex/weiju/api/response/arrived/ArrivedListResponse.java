package com.cynonex.weiju.api.response.arrived;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of arrival records: how many it holds, the records and the cursor of the next page (0
 * or less at the end).
 */
public class ArrivedListResponse {
    private int count;
    private List<ArrivedItem> items = new ArrayList<>();
    private int nextCursor;

    public int getCount() {
        return count;
    }

    public List<ArrivedItem> getItems() {
        return items;
    }

    public int getNextCursor() {
        return nextCursor;
    }
}
