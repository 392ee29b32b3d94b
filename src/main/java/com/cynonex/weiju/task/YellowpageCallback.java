/*
 * Stores a successful yellow page list reply on YellowpageTask, sets SUCCESS and clears loading;
 * syncYellowpages reads the stored reply right after start returns and saves its list.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.yellowpage.YellowpageListRequest;
import com.cynonex.weiju.api.response.yellowpage.YellowpageListResponse;
import com.cynonex.weiju.result.ServiceException;

class YellowpageCallback extends AsyncCallback<YellowpageListResponse>.Callback {
	final YellowpageTask task;

	YellowpageCallback(YellowpageTask task, YellowpageListRequest request) {
		request.super();
		this.task = task;
	}

	/**
	 * @see com.cynonex.weiju.net.AsyncCallback.Callback#onSuccess(java.lang.Object)
	 */
	@Override
	public void onSuccess(YellowpageListResponse response) {
		task.response = response;
		task.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		task.loading = false;
	}
};
