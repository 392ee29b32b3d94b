package com.cynonex.weiju.api.request.arrived;

import com.cynonex.weiju.api.response.arrived.ArrivedListResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Fetches the arrival records the server holds that are newer than what this device has
 * synchronised.
 */
public class ArrivedSyncRequest extends AsyncCallback<ArrivedListResponse> {
    public ArrivedSyncRequest() {
    }
}
