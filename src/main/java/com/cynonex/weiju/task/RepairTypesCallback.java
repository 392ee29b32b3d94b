/*
 * Stores the repair types answer in RepairTask's public repairTypes field, where it can be read
 * after the load. It also sets result to SUCCESS and clears loading.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.repair.RepairTypesRequest;
import com.cynonex.weiju.api.response.repair.RepairTypesResult;
import com.cynonex.weiju.result.ServiceException;

class RepairTypesCallback extends AsyncCallback<RepairTypesResult>.Callback {

	final RepairTask owner;

	RepairTypesCallback(RepairTask owner, RepairTypesRequest request){
		request.super();
		this.owner = owner;
	}

	@Override
	public void onLoaded(RepairTypesResult response) {
		owner.repairTypes = response;
		owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		owner.loading = false;
	}
	
}
