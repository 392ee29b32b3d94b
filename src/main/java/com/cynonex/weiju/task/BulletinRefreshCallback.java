/*
 * Success callback for BulletinLoader's range load, bound to its request through request.super().
 * It hands the response to the loader, marks the result SUCCESS and clears loading, with the same
 * effect as BulletinLoadCallback.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.bulletin.BulletinRequest;
import com.cynonex.weiju.net.response.bulletin.BulletinListResponse;
import com.cynonex.weiju.result.ServiceException;

class BulletinRefreshCallback extends AsyncCallback<BulletinListResponse>.Callback {
    final BulletinLoader owner;

    BulletinRefreshCallback(BulletinLoader owner, BulletinRequest request) {
        request.super();
        this.owner = owner;
    }

    @Override
    public void onResponse(BulletinListResponse response) {
        owner.response = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
