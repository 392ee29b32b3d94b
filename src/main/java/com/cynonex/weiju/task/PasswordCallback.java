/*
 * Turns the reply to setMode's password request into the controller's result: response code 0
 * means success, and any other code becomes a ServiceException with code 312 and the server's
 * message. loading is cleared in both cases.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.alarm.PasswordRequest;
import com.cynonex.weiju.net.response.alarm.PasswordResponse;
import com.cynonex.weiju.result.ServiceException;

class PasswordCallback extends AsyncCallback<PasswordResponse>.Callback {

    final AlarmModeController mc;

    PasswordCallback(AlarmModeController mc, PasswordRequest request) {
        request.super();
        this.mc = mc;
    }

    @Override
    public void onLoaded(PasswordResponse response) {
        if (response.getCode() == 0) {
            mc.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
            mc.result = new ServiceException(312, response.getMessage());
        }
        mc.loading = false;
    }
}
