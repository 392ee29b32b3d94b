package com.cynonex.weiju.api.request.arrived;

import com.cynonex.weiju.api.response.arrived.ArrivedListResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Fetches one page of arrival (visitor) records from a cursor, either since a time (-1 for no
 * bound) or within a time range, in Unix seconds.
 */
public class ArrivedListRequest extends AsyncCallback<ArrivedListResponse> {
    private int cursor;
    private Long since;
    private Long begin;
    private Long end;

    public ArrivedListRequest(int cursor, long since) {
        this.cursor = cursor;
        this.since = since;
    }

    public ArrivedListRequest(int cursor, long begin, long end) {
        this.cursor = cursor;
        this.begin = begin;
        this.end = end;
    }
}
