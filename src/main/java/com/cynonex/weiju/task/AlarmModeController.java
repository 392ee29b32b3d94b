/*
 * Runs two alarm-mode network calls, chosen by action code in onLoad: one fetches the current
 * mode, the other submits a mode key and password taken from the arguments bundle. Each request
 * gets a callback that writes into this object's inherited result and loading fields (and, for the
 * fetch, modeResult), so callers read those fields once the load has run.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.net.request.alarm.ModeRequest;
import com.cynonex.weiju.net.request.alarm.PasswordRequest;
import com.cynonex.weiju.net.response.alarm.ModeResponse;
import com.cynonex.weiju.result.ServiceException;

public class AlarmModeController extends BaseLoader {

    private final static String TAG = AlarmModeController.class.getCanonicalName();

    /**
     * Built once at class load from the running application's package name.
     */
    public static String alarmModeAction = WeijuApplication.getInstance().getPackageName()
            + ".UPDATE.ACTION_ALARM_MODE";
    public ModeResponse modeResult;
    public int modeKey;

    public AlarmModeController(Context context, Bundle arguments) {
        super(context, arguments);
    }

    public void requestAlarmMode(
            boolean gw232) {

        ModeRequest request = new ModeRequest();
        request.setCallback(new ModeCallback(this, request));
        start(request);
    }

    public void setMode() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.mode.key")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no mode key");
            return;
        }

        // modeKey stays on the object after the request is sent; a missing extra.mode.pw passes
        // null to PasswordRequest.
        modeKey = arguments.getInt("extra.mode.key");
        String pw = arguments.getString("extra.mode.pw");
        PasswordRequest request = new PasswordRequest(modeKey, pw);
        request.setCallback(new PasswordCallback(this, request));
        start(request);
    }

    @Override
    public void onLoad(int action) {
        switch (action) {
            case 433:
                requestAlarmMode(false);
                break;
            case 434:
                setMode();
                break;
            default:
                break;
        }
    }
}
