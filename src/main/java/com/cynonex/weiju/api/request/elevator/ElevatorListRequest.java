package com.cynonex.weiju.api.request.elevator;

import com.cynonex.weiju.api.response.elevator.ElevatorListResult;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Lists the elevators of the account's building with their floor and direction.
 */
public class ElevatorListRequest extends AsyncCallback<ElevatorListResult> {
    public ElevatorListRequest() {
    }
}
