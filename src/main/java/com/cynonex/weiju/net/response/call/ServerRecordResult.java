package com.cynonex.weiju.net.response.call;

import java.util.List;

/**
 * A page of call records; {@code nextCursor} is the id the next page starts at (0 or less: none).
 */
public class ServerRecordResult {

    private int count;
    private List<ServerRecordItem> items;
    private int nextCursor;

    public int getCount() {
        return count;
    }

    public List<ServerRecordItem> getItems() {
        return items;
    }

    public int getNextCursor() {
        return nextCursor;
    }
}
