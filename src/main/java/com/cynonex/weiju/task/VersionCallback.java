/*
 * Receives a successful version listing for a VersionCheckTask. It stores the response for
 * checkVersion, sets result to SUCCESS and clears the loading flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.version.VersionRequest;
import com.cynonex.weiju.net.response.version.VersionResponse;
import com.cynonex.weiju.result.ServiceException;

class VersionCallback extends AsyncCallback<VersionResponse>.Callback {

    final VersionCheckTask owner;

    VersionCallback(VersionCheckTask task, VersionRequest request) {
        // Qualified superclass constructor call: the request becomes this inner callback's
        // enclosing AsyncCallback instance.
        request.super();
        owner = task;
    }

    @Override
    public void onSuccess(VersionResponse response) {
        owner.versionResponse = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
