/*
 * Keeps the user list reply on the AccountTask as userListResult, sets SUCCESS and clears loading;
 * the reply is stored whole without conversion.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.account.UserListRequest;
import com.cynonex.weiju.api.response.user.UserListResponse;
import com.cynonex.weiju.result.ServiceException;

class StatusCallback extends
        AsyncCallback<UserListResponse>.Callback {

    final AccountTask task;

    StatusCallback(AccountTask task, UserListRequest request) {
        request.super();
        this.task = task;
    }

    @Override
    public void onSuccess(UserListResponse response) {
        task.userListResult = response;

        task.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        task.loading = false;
    }
}
