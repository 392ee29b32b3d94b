package com.cynonex.weiju.api.response;

/**
 * The property office's details of an account: its phone number.
 */
public class UserInfoResult {
    private String phoneNum;

    public String getPhoneNum() {
        return phoneNum;
    }
}
