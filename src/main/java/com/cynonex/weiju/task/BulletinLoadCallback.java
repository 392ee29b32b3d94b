/*
 * Success callback for BulletinLoader's page request: it hands the response to the loader, marks
 * the result SUCCESS and clears loading, so that the loader can save the bulletins and read them
 * back.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.bulletin.BulletinRequest;
import com.cynonex.weiju.net.response.bulletin.BulletinListResponse;
import com.cynonex.weiju.result.ServiceException;

class BulletinLoadCallback extends AsyncCallback<BulletinListResponse>.Callback {
    final BulletinLoader owner;

    BulletinLoadCallback(BulletinLoader owner, BulletinRequest request) {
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
