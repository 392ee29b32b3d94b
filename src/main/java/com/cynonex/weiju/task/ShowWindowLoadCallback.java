/*
 * Stores a successful window list reply on the ShowWindowTask with a SUCCESS result and clears
 * loading; loadWindows reads task.response right after start returns to build the window list.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.showwindow.WindowListRequest;
import com.cynonex.weiju.api.response.showwindow.WindowListResponse;
import com.cynonex.weiju.result.ServiceException;

class ShowWindowLoadCallback extends AsyncCallback<WindowListResponse>.Callback {
	final ShowWindowTask task;
	ShowWindowLoadCallback(ShowWindowTask task, WindowListRequest request) {
		request.super();
		this.task = task;
	}
	/**
	 * @see com.cynonex.weiju.net.AsyncCallback.Callback#onSuccess(java.lang.Object)
	 */
	@Override
	public void onSuccess(WindowListResponse response) {
		task.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		task.response = response;
		task.loading = false;
	}
}
