/*
 * Callback bound to a registration request that, on success, stores the ProgressInfo reply in the
 * owning AccountTask's progress field, marks the result as success and clears the loading flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.account.RegisterRequest;
import com.cynonex.weiju.api.response.account.ProgressInfo;
import com.cynonex.weiju.result.ServiceException;

class ProfileCallback extends AsyncCallback<ProgressInfo>.Callback
{
    final AccountTask outer;

    ProfileCallback(AccountTask outer, RegisterRequest request)
    {
        // Qualified super call makes the request the enclosing AsyncCallback instance of this
        // inner Callback.
        request.super();
        this.outer = outer;
    }

    @Override
    public void onSuccess(ProgressInfo response)
    {
        outer.progress = response;
        outer.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        outer.loading = false;
    }
}
