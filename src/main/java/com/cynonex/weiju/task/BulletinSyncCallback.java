/*
 * Success callback for the sync request: it stores the response and clears loading but leaves
 * result untouched; syncBulletins sets success itself afterwards.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.bulletin.BulletinRequest;
import com.cynonex.weiju.net.response.bulletin.BulletinListResponse;

class BulletinSyncCallback extends AsyncCallback<BulletinListResponse>.Callback {
    final BulletinLoader owner;

    BulletinSyncCallback(BulletinLoader owner, BulletinRequest request) {
        request.super();
        this.owner = owner;
    }

    @Override
    public void onResponse(BulletinListResponse response) {
        owner.response = response;
        owner.loading = false;
    }
}
