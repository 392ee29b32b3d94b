package com.cynonex.weiju.task;

import com.cynonex.weiju.api.AsyncCallback;
import com.cynonex.weiju.api.request.photo.GroupInfoRequest;
import com.cynonex.weiju.api.response.photo.GroupInfo;
import com.cynonex.weiju.result.ServiceException;

/**
 * Inner Callback tied to its request through request.super(); stores groupInfo on the owner before
 * clearing loading.
 */
class RecordResultCallback extends AsyncCallback<GroupInfo>.Callback {

	final PhotoSquareTask owner;

	RecordResultCallback(PhotoSquareTask owner, GroupInfoRequest request){
		request.super();
		this.owner = owner;
	}

	@Override
	public void onLoaded(GroupInfo response) {
		owner.groupInfo = response;
		owner.result = new ServiceException(1);
		owner.loading = false;
	}
	
}
