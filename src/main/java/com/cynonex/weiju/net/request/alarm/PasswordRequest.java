package com.cynonex.weiju.net.request.alarm;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.alarm.PasswordResponse;

/**
 * Switches the alarm mode to {@code modeKey}, authorised by the alarm password.
 */
public class PasswordRequest extends AsyncCallback<PasswordResponse> {

    private int modeKey;
    private String password;

    public PasswordRequest(int modeKey, String password) {
        this.modeKey = modeKey;
        this.password = password;
    }
}
