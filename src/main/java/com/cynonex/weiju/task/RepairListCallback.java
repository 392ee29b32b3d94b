/*
 * Stores the repair list page in RepairTask.listResult, sets result to SUCCESS and clears loading.
 * loadRecords merges listResult into the database only when result is valid.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.repair.RepairListRequest;
import com.cynonex.weiju.api.response.repair.RepairListResult;
import com.cynonex.weiju.result.ServiceException;

class RepairListCallback extends AsyncCallback<RepairListResult>.Callback {

	final RepairTask owner;

	RepairListCallback(RepairTask owner, RepairListRequest request){
		request.super();
		this.owner = owner;
	}

	@Override
	public void onLoaded(RepairListResult response) {
		owner.listResult=response;
		owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		owner.loading = false;
	}
	
}
