package com.cynonex.weiju.net.request.bulletin;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.bulletin.BulletinListResponse;

/**
 * Asks for a page of bulletins from {@code cursor} on, published after {@code since} (Unix seconds;
 * -1 passes no bound).
 */
public class BulletinRequest extends AsyncCallback<BulletinListResponse> {

    private int cursor;
    private long since;

    public BulletinRequest(int cursor, long since) {
        this.cursor = cursor;
        this.since = since;
    }
}
