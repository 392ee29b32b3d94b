package com.cynonex.weiju.net.request.alarm;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.alarm.RecordPage;

/**
 * Asks for a page of alarm records from {@code cursor} on. A {@code since} of -1 passes no time
 * bound; {@code begin} and {@code end} (Unix seconds) bound the page to a time range.
 */
public class RecordRequest extends AsyncCallback<RecordPage> {

    private int cursor;
    private long since;
    private long begin;
    private long end;

    public RecordRequest(int cursor, long since) {
        this.cursor = cursor;
        this.since = since;
    }

    public RecordRequest(int cursor, long begin, long end) {
        this.cursor = cursor;
        this.begin = begin;
        this.end = end;
    }
}
