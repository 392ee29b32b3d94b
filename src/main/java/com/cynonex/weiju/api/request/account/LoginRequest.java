package com.cynonex.weiju.api.request.account;

import com.cynonex.weiju.api.response.account.AccountProfile;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Logs an account in with its user name, password and verification code (mcode); the phone number
 * and the optional profile values go along. Answered with the account's AccountProfile.
 */
public class LoginRequest extends AsyncCallback<AccountProfile> {
    private String username;
    private String password;
    private String verifyCode;
    private String phoneNumber;
    private String nickname;
    private String portrait;
    private Integer sex;

    public LoginRequest(String username, String password, String verifyCode) {
        this.username = username;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
