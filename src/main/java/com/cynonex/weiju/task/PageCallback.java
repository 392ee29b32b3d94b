/*
 * Callback for each page request in ArrivedListLoader.fetchPage that passes a successful response
 * back to the loader. The qualified super call makes the request its enclosing AsyncCallback
 * instance.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.arrived.ArrivedListRequest;
import com.cynonex.weiju.api.response.arrived.ArrivedListResponse;
import com.cynonex.weiju.result.ServiceException;

class PageCallback extends AsyncCallback<ArrivedListResponse>.Callback {
    final ArrivedListLoader loader;

    PageCallback(ArrivedListLoader pLoader, ArrivedListRequest vSync) {
        vSync.super();
        loader = pLoader;
    }

    @Override
    public void onSuccess(ArrivedListResponse pResult) {
        loader.syncResult = pResult;
        loader.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        loader.loading = false;
    }
}
