/*
 * Delivers the reply to a bulletin group request into the owning BulletinTask. The reply goes into
 * the task's group field, the task's result becomes SUCCESS and its loading flag is cleared.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.bulletin.BulletinGroupRequest;
import com.cynonex.weiju.net.response.bulletin.BulletinGroupInfo;
import com.cynonex.weiju.result.ServiceException;

class BulletinGroupCallback extends AsyncCallback<BulletinGroupInfo>.Callback {
    final BulletinTask owner;

    BulletinGroupCallback(BulletinTask owner, BulletinGroupRequest request) {
        // Callback is an inner class of AsyncCallback, so the request serves as the enclosing
        // instance of this callback.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onResult(BulletinGroupInfo result) {
        owner.group = result;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
