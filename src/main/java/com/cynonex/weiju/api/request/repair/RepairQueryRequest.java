package com.cynonex.weiju.api.request.repair;

import com.cynonex.weiju.api.response.repair.RepairListResult;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Fetches one repair by its id or by its serial number.
 */
public class RepairQueryRequest extends AsyncCallback<RepairListResult> {
    private Long repairId;
    private String serial;

    public RepairQueryRequest(long repairId) {
        this.repairId = repairId;
    }

    public RepairQueryRequest(String serial) {
        this.serial = serial;
    }
}
