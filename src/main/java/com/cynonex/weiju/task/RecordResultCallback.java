/*
 * Receives the GroupInfo for a PhotoSquareTask request and stores it in the owner's groupInfo. It
 * also sets the owner's result to SUCCESS and clears loading.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.photo.GroupInfoRequest;
import com.cynonex.weiju.net.response.photo.GroupInfo;
import com.cynonex.weiju.result.ServiceException;

class RecordResultCallback extends AsyncCallback<GroupInfo>.Callback {

	final PhotoSquareTask owner;

	RecordResultCallback(PhotoSquareTask owner, GroupInfoRequest request){
		request.super();
		this.owner = owner;
	}

	@Override
	public void onLoaded(GroupInfo response) {
		owner.groupInfo = response;
		owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		owner.loading = false;
	}
	
}
