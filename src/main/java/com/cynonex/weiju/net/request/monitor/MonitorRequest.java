package com.cynonex.weiju.net.request.monitor;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.monitor.MonitorListResponse;

/**
 * Asks for the monitor cameras the apartment may watch.
 */
public class MonitorRequest extends AsyncCallback<MonitorListResponse> {

    public MonitorRequest() {
    }
}
