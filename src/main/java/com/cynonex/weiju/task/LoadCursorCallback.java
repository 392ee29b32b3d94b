/*
 * Completes the page request made by AlarmRecordLoader.loadByCursor: any page, null included, goes
 * into the loader's response with a success result, and loading is cleared. request.super() binds
 * this inner Callback to that request.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.alarm.RecordRequest;
import com.cynonex.weiju.net.response.alarm.RecordPage;
import com.cynonex.weiju.result.ServiceException;

class LoadCursorCallback extends AsyncCallback<RecordPage>.Callback {

    final AlarmRecordLoader loader;

    LoadCursorCallback(AlarmRecordLoader loader, RecordRequest request) {
        request.super();
        this.loader = loader;
    }

    @Override
    public void onLoaded(RecordPage response) {
        loader.response = response;
        loader.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        loader.loading = false;
    }
}
