/*
 * Callback for the discovery menu request. On success it marks the owning DiscoveryPage as
 * successful and clears its loading flag. It also stores the request's raw response text in
 * AccountSettings under "key.discovery.list", which DiscoveryPage later reads and parses.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.DiscoveryListRequest;
import com.cynonex.weiju.net.response.LifeMenuResponse;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;

class DiscoveryMenuCallback extends AsyncCallback<LifeMenuResponse>.Callback {

    final DiscoveryPage owner;

    final DiscoveryListRequest request;

    DiscoveryMenuCallback(final DiscoveryPage owner, final DiscoveryListRequest ownerCls, final DiscoveryListRequest parameter) {
        // The qualified super call binds this inner Callback to the request instance given as
        // ownerCls.
        ownerCls.super();
        this.owner = owner;
        this.request = parameter;
    }

    @Override
    public void onSuccess(LifeMenuResponse lifeMenuResponse) {
        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        // The raw string is cached rather than the parsed response, so both load paths in
        // DiscoveryPage can rebuild items from the same text.
        AccountSettings.put(owner.context, "key.discovery.list", request.getResponseString());
        owner.loading = false;
    }
}
