package com.cynonex.weiju.api.request.account;

import com.cynonex.weiju.api.response.account.AccountActionResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Logs the account of the session token out.
 */
public class LogoutRequest extends AsyncCallback<AccountActionResponse> {
    public LogoutRequest() {
    }
}
