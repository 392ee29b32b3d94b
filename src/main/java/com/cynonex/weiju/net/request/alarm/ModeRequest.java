package com.cynonex.weiju.net.request.alarm;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.alarm.ModeResponse;

/**
 * Asks for the current alarm (defence) mode of the apartment.
 */
public class ModeRequest extends AsyncCallback<ModeResponse> {

    public ModeRequest() {
    }
}
