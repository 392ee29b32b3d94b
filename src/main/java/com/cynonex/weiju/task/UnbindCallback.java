/*
 * Handles a successful unbind for a DeviceTask. If the saved current apartment belongs to the
 * unbound device it is cleared, and the stored users with that device id are deleted. The task is
 * then marked SUCCESS and no longer loading.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.device.UnbindDeviceRequest;
import com.cynonex.weiju.net.response.device.UnbindResponse;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.db.user.UserHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;

class UnbindCallback extends AsyncCallback<UnbindResponse>.Callback {

    final DeviceTask owner;

    UnbindCallback(DeviceTask task, UnbindDeviceRequest request) {
        request.super();
        this.owner = task;
    }

    @Override
    public void onSuccess(UnbindResponse response) {
        // clear user info

        ApartmentInfo user = AccountSettings.getCurrentApartment(owner.context);
        // owner.deviceId was set by unbindDevice before the request started; a current apartment
        // that belongs to another device is kept.
        if (user != null
                && user.getDeviceId().equals(owner.deviceId)) {
            AccountSettings.clearApartment(owner.context);
        }

        UserHelper helper = UserHelper.getInstance(owner.context);
        helper.deleteByDeviceId(owner.deviceId);

        owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        owner.loading = false;
    }
}
