/*
 * Stores the key from a phone check reply on the AccountTask, then marks SUCCESS and clears
 * loading; nothing else in the reply is kept.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.account.CheckPhoneRequest;
import com.cynonex.weiju.api.response.account.PhoneCheckResponse;
import com.cynonex.weiju.result.ServiceException;

class FeatureConfigCallback extends
        AsyncCallback<PhoneCheckResponse>.Callback {

    final AccountTask task;

    FeatureConfigCallback(AccountTask task, CheckPhoneRequest request) {
        request.super();
        this.task = task;
    }

    @Override
    public void onSuccess(PhoneCheckResponse response) {
        // task.key is overwritten even when the reply's key is null.
        task.key = response.getKey();
        task.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        task.loading = false;
    }
}
