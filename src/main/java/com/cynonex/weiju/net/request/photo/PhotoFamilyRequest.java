package com.cynonex.weiju.net.request.photo;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.photo.DeviceResult;

/**
 * Asks for a page of the family album from {@code offset} on; a {@code since} of -1 passes no
 * bound.
 */
public class PhotoFamilyRequest extends AsyncCallback<DeviceResult> {

    private int offset;
    private long since;

    public PhotoFamilyRequest(int offset, long since) {
        this.offset = offset;
        this.since = since;
    }
}
