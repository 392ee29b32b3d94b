package com.cynonex.weiju.api.request;

import com.cynonex.weiju.api.response.ElevatorConfig;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Asks the server for the elevator configuration; it also serves as the heartbeat that tells
 * whether the server can be reached.
 */
public class ElevatorConfigRequest extends AsyncCallback<ElevatorConfig> {
    public ElevatorConfigRequest() {
    }
}
