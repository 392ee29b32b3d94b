package com.cynonex.weiju.api.request.repair;

import com.cynonex.weiju.api.response.repair.RepairResult;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Urges the property office to handle a repair.
 */
public class RepairUrgeRequest extends AsyncCallback<RepairResult> {
    private long repairId;

    public RepairUrgeRequest(long repairId) {
        this.repairId = repairId;
    }
}
