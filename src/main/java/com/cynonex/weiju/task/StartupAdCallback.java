/*
 * Callback bound to a startup-ad request that, on success, stores the StartupAd reply on
 * StartupAdTask, marks the result as success and clears the loading flag.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.StartupAdRequest;
import com.cynonex.weiju.api.response.StartupAd;
import com.cynonex.weiju.result.ServiceException;

class StartupAdCallback extends AsyncCallback<StartupAd>.Callback
{
    final StartupAdTask outer;

    StartupAdCallback(StartupAdTask outer, StartupAdRequest request)
    {
        request.super();
        this.outer = outer;
    }

    @Override
    public void onSuccess(StartupAd response)
    {
        // downloadStartupAd reads this ad right after it sees a valid result.
        outer.ad = response;
        outer.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        outer.loading = false;
    }
}
