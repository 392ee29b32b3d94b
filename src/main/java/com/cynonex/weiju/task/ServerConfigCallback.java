/*
 * Callback bound to an account sync request that, on success, hands the AccountConfig reply to
 * AccountSyncTask, marks its result as success and clears its loading flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.account.AccountSyncRequest;
import com.cynonex.weiju.api.response.account.AccountConfig;
import com.cynonex.weiju.result.ServiceException;

class ServerConfigCallback extends AsyncCallback<AccountConfig>.Callback
{
    final AccountSyncTask outer;

    ServerConfigCallback(AccountSyncTask outer, AccountSyncRequest request)
    {
        request.super();
        this.outer = outer;
    }

    @Override
    public void onSuccess(AccountConfig response)
    {
        // Config is set before the result becomes valid, so once syncAccount sees a valid result,
        // the config field has already been filled.
        outer.config = response;
        outer.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        outer.loading = false;
    }
}
