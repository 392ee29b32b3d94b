package com.cynonex.weiju.api.request;

import com.cynonex.weiju.api.response.ElevatorStatus;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Asks for the state of the home elevator and whether its door station (DVP) is online.
 */
public class ElevatorStatusRequest extends AsyncCallback<ElevatorStatus> {
    public ElevatorStatusRequest() {
    }
}
