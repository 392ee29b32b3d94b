/*
 * Completes the mode query from AlarmModeController.requestAlarmMode: the response goes into
 * modeResult with a success result, and loading is cleared. request.super() binds this inner
 * Callback to that request.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.alarm.ModeRequest;
import com.cynonex.weiju.net.response.alarm.ModeResponse;
import com.cynonex.weiju.result.ServiceException;

class ModeCallback extends AsyncCallback<ModeResponse>.Callback {

    final AlarmModeController mc;

    ModeCallback(AlarmModeController mc, ModeRequest request) {
        request.super();
        this.mc = mc;
    }

    @Override
    public void onLoaded(ModeResponse response) {
        mc.modeResult = response;
        mc.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        mc.loading = false;
    }
}
