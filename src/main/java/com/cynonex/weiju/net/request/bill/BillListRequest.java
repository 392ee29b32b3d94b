package com.cynonex.weiju.net.request.bill;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.bill.BillListResponse;

/**
 * Asks for a page of bills from {@code cursor} on; a {@code since} of -1 passes no time bound.
 */
public class BillListRequest extends AsyncCallback<BillListResponse> {

    private int cursor;
    private long since;

    public BillListRequest(int cursor, long since) {
        this.cursor = cursor;
        this.since = since;
    }
}
