/*
 * Completes RepairTask's urge request. The response is dropped, result becomes SUCCESS and loading
 * is cleared, so urging changes no local record.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.repair.RepairUrgeRequest;
import com.cynonex.weiju.api.response.repair.RepairResult;
import com.cynonex.weiju.result.ServiceException;

class RepairUrgeCallback extends AsyncCallback<RepairResult>.Callback {

	final RepairTask owner;

	RepairUrgeCallback(RepairTask owner, RepairUrgeRequest request){
		request.super();
		this.owner = owner;
	}

	@Override
	public void onLoaded(RepairResult response) {
		owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		owner.loading = false;
	}
	
}
