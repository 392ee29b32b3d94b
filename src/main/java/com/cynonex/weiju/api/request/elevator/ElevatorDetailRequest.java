package com.cynonex.weiju.api.request.elevator;

import com.cynonex.weiju.api.response.elevator.ElevatorDetailResult;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Sends an elevator command; type 2 calls the elevator to the account's floor.
 */
public class ElevatorDetailRequest extends AsyncCallback<ElevatorDetailResult> {
    private int type;

    public ElevatorDetailRequest(int type) {
        this.type = type;
    }
}
