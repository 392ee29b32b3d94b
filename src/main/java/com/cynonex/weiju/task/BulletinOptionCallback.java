/*
 * Delivers the reply to a bulletin option request into the owning BulletinTask. The reply goes
 * into the task's option field, the task's result becomes SUCCESS and its loading flag is cleared.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.bulletin.BulletinOptionRequest;
import com.cynonex.weiju.net.response.bulletin.BulletinOptionInfo;
import com.cynonex.weiju.result.ServiceException;

class BulletinOptionCallback extends AsyncCallback<BulletinOptionInfo>.Callback {
    final BulletinTask owner;

    BulletinOptionCallback(BulletinTask owner, BulletinOptionRequest request) {
        // Callback is an inner class of AsyncCallback, so the request serves as the enclosing
        // instance of this callback.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onResult(BulletinOptionInfo result) {
        owner.option = result;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
