package com.cynonex.weiju.net.request.call;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.call.ServerRecordResult;

/**
 * Asks for a page of call records from {@code cursor} on, between {@code begin} and {@code end}
 * (Unix seconds).
 */
public class ServerRecordPageRequest extends AsyncCallback<ServerRecordResult> {

    private int cursor;
    private long begin;
    private long end;

    public ServerRecordPageRequest(int cursor, long begin, long end) {
        this.cursor = cursor;
        this.begin = begin;
        this.end = end;
    }
}
