/*
 * Receives a bill list response for BillLoader: it stores the response, marks the result SUCCESS
 * and clears loading, leaving the saving to the loader after start returns.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.bill.BillListRequest;
import com.cynonex.weiju.net.response.bill.BillListResponse;
import com.cynonex.weiju.result.ServiceException;

class BillLoadCallback extends AsyncCallback<BillListResponse>.Callback {
    final BillLoader owner;

    BillLoadCallback(BillLoader owner, BillListRequest request) {
        request.super();
        this.owner = owner;
    }

    @Override
    public void onResponse(BillListResponse response) {
        owner.response = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
