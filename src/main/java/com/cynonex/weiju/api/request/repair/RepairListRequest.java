package com.cynonex.weiju.api.request.repair;

import com.cynonex.weiju.api.response.repair.RepairListResult;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Fetches one page of the account's repairs from a cursor, changed since a time (Unix seconds, 0
 * for all).
 */
public class RepairListRequest extends AsyncCallback<RepairListResult> {
    private int cursor;
    private long startTime;

    public RepairListRequest(int cursor, long startTime) {
        this.cursor = cursor;
        this.startTime = startTime;
    }
}
