package com.cynonex.weiju.net.response.alarm;

import java.util.List;

/**
 * A page of alarm records; {@code nextCursor} is the id the next page starts at (0 or less: none).
 */
public class RecordPage {

    private int count;
    private List<RecordItem> items;
    private int nextCursor;

    public int getCount() {
        return count;
    }

    public List<RecordItem> getItems() {
        return items;
    }

    public int getNextCursor() {
        return nextCursor;
    }
}
