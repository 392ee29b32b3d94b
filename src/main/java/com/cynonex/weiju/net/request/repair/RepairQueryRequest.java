package com.cynonex.weiju.net.request.repair;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.repair.RepairListResult;

/**
 * Asks for the repair record a push message announced.
 */
public class RepairQueryRequest extends AsyncCallback<RepairListResult> {

    private long repairId;

    public RepairQueryRequest(long repairId) {
        this.repairId = repairId;
    }
}
