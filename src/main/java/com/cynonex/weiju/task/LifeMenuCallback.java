/*
 * Success callback for the life-menu request: it marks the owning LifeMenuTask successful and
 * caches the raw response JSON in account settings under "key.life.list", the key both task paths
 * read back.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.LifeMenuRequest;
import com.cynonex.weiju.net.response.LifeMenuResponse;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;

class LifeMenuCallback extends AsyncCallback<LifeMenuResponse>.Callback {

    final LifeMenuTask owner;
    final LifeMenuRequest request;

    LifeMenuCallback(LifeMenuTask owner, LifeMenuRequest request) {
        request.super();

        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onSuccess(LifeMenuResponse response) {
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        // Cached as text so a reload can rebuild the menu without a request.
        AccountSettings.put(owner.context, "key.life.list", request.getResponseJson());
        owner.loading = false;
    }

}
