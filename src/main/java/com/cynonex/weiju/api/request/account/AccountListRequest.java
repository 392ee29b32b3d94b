package com.cynonex.weiju.api.request.account;

import com.cynonex.weiju.api.response.account.AccountInfoResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Fetches the full record of the session's account.
 */
public class AccountListRequest extends AsyncCallback<AccountInfoResponse> {
    public AccountListRequest() {
    }
}
