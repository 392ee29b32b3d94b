/*
 * Keeps the created repair in submitResult, which submitRepair converts and saves locally once
 * result is valid. It also sets result to SUCCESS and clears loading.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.repair.RepairSubmitRequest;
import com.cynonex.weiju.api.response.repair.RepairResult;
import com.cynonex.weiju.result.ServiceException;

class RepairSubmitCallback extends AsyncCallback<RepairResult>.Callback {

	final RepairTask owner;

	RepairSubmitCallback(RepairTask owner, RepairSubmitRequest request){
		request.super();
		this.owner = owner;
	}

	@Override
	public void onLoaded(RepairResult response) {
		owner.submitResult = response;
		owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		owner.loading = false;
	}
	
}
