package com.cynonex.weiju.api.request.account;

import com.cynonex.weiju.api.response.account.AccountProfile;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Sets a new password for the account of a phone number, proven by the old password or a
 * verification code. Answered with the account's AccountProfile.
 */
public class ResetPasswordRequest extends AsyncCallback<AccountProfile> {
    private String phone;
    private String password;
    private String oldPassword;
    private String verifyCode;

    public ResetPasswordRequest(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
