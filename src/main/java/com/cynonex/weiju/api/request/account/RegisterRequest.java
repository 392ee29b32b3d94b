package com.cynonex.weiju.api.request.account;

import com.cynonex.weiju.api.response.account.ProgressInfo;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Registers a new account for a phone number with a password.
 */
public class RegisterRequest extends AsyncCallback<ProgressInfo> {
    private String phone;
    private String password;

    public RegisterRequest(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
