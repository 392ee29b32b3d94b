/*
 * Copies the finished flag from an account check reply onto the AccountTask, marks the result
 * SUCCESS and clears loading so the task can read it.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.account.CheckAccountRequest;
import com.cynonex.weiju.api.response.account.AccountCheckResponse;
import com.cynonex.weiju.result.ServiceException;

class DeviceConfigCallback extends
        AsyncCallback<AccountCheckResponse>.Callback {

    final AccountTask task;

    DeviceConfigCallback(AccountTask task, CheckAccountRequest request) {
        request.super();
        this.task = task;
    }

    @Override
    public void onSuccess(AccountCheckResponse response) {
        // Only the finished flag is taken; the rest of the reply is dropped.
        task.finished = response.getFinished();

        task.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        task.loading = false;
    }
}
