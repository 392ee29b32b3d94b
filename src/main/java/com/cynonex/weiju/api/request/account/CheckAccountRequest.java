package com.cynonex.weiju.api.request.account;

import com.cynonex.weiju.api.response.account.AccountCheckResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Asks whether an account with this user name or phone number has finished its registration.
 */
public class CheckAccountRequest extends AsyncCallback<AccountCheckResponse> {
    private String username;
    private String phone;

    public CheckAccountRequest(String username, String phone) {
        this.username = username;
        this.phone = phone;
    }
}
