package com.cynonex.weiju.api.response.account;

/**
 * Whether an account has finished its registration.
 */
public class AccountCheckResponse {
    private boolean finished;

    public boolean getFinished() {
        return finished;
    }
}
