package com.cynonex.weiju.net.request.photo;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.photo.DeviceResult;

/**
 * Asks for a page of the photo square from {@code offset} on; a {@code since} of -1 passes no
 * bound.
 */
public class DeviceRequest extends AsyncCallback<DeviceResult> {

    private int offset;
    private long since;

    public DeviceRequest(int offset, long since) {
        this.offset = offset;
        this.since = since;
    }
}
