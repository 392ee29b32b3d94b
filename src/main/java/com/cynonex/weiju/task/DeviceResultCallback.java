/*
 * Receives the DeviceResult for a PhotoSquareTask request and stores it in the owner's
 * pendingResponse. It then sets the owner's result to SUCCESS and clears its loading flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.photo.DeviceRequest;
import com.cynonex.weiju.net.response.photo.DeviceResult;
import com.cynonex.weiju.result.ServiceException;

class DeviceResultCallback extends AsyncCallback<DeviceResult>.Callback {

	final PhotoSquareTask owner;

	DeviceResultCallback(PhotoSquareTask owner, DeviceRequest request){
		// Callback is an inner class, so the request acts as its enclosing AsyncCallback instance.
		request.super();
		this.owner = owner;
	}

	@Override
	public void onLoaded(DeviceResult response) {
		owner.pendingResponse = response;
		owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		owner.loading = false;
	}
	
}
