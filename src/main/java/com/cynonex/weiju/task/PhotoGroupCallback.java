/*
 * Receives the PhotoGroupInfo for PhotoGroupSyncTask and stores it in groupInfo, which syncGroup
 * reads to update the local member count. It also sets result to SUCCESS and clears loading.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.photo.PhotoGroupRequest;
import com.cynonex.weiju.api.response.photo.PhotoGroupInfo;
import com.cynonex.weiju.result.ServiceException;

class PhotoGroupCallback extends AsyncCallback<PhotoGroupInfo>.Callback {

	final PhotoGroupSyncTask owner;

	PhotoGroupCallback(PhotoGroupSyncTask owner, PhotoGroupRequest request){
		request.super();
		this.owner = owner;
	}

	@Override
	public void onLoaded(PhotoGroupInfo response) {
		owner.groupInfo = response;
		owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		owner.loading = false;
	}
	
}
