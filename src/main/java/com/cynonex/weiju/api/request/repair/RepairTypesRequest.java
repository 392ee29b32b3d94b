package com.cynonex.weiju.api.request.repair;

import com.cynonex.weiju.api.response.repair.RepairTypesResult;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Lists the repair types a request can be submitted under.
 */
public class RepairTypesRequest extends AsyncCallback<RepairTypesResult> {
    public RepairTypesRequest() {
    }
}
