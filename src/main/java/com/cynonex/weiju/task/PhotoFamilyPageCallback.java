/*
 * Stores one photo page response on its PhotoFamilyTask as pendingResponse, marks the task's
 * result as success and clears its loading flag so the task can read the page.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.photo.PhotoFamilyRequest;
import com.cynonex.weiju.net.response.photo.DeviceResult;
import com.cynonex.weiju.result.ServiceException;

class PhotoFamilyPageCallback extends AsyncCallback<DeviceResult>.Callback {

    final PhotoFamilyTask owner;

    PhotoFamilyPageCallback(PhotoFamilyTask owner, PhotoFamilyRequest request) {
        // The request serves as the enclosing AsyncCallback instance.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onResult(DeviceResult response) {
        owner.pendingResponse = response;
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }

}
