package com.cynonex.weiju.api.request;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.LifeMenuResponse;

/**
 * Fetches the entries of the discovery menu; the raw answer is cached as it came (see
 * getResponseString()).
 */
public class DiscoveryListRequest extends AsyncCallback<LifeMenuResponse> {
    public DiscoveryListRequest() {
    }
}
