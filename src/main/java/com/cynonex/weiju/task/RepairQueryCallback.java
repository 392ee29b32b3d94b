/*
 * Fills the same listResult field as RepairListCallback, so queryRepairByIdOrSerial can pass the
 * answer on to saveRecords. It also sets result to SUCCESS and clears loading.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.repair.RepairQueryRequest;
import com.cynonex.weiju.api.response.repair.RepairListResult;
import com.cynonex.weiju.result.ServiceException;

class RepairQueryCallback extends AsyncCallback<RepairListResult>.Callback {

	final RepairTask owner;

	RepairQueryCallback(RepairTask owner, RepairQueryRequest request){
		request.super();
		this.owner = owner;
	}

	@Override
	public void onLoaded(RepairListResult response) {
		owner.listResult = response;
		owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		owner.loading = false;
	}
	
}
