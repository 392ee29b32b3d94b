package com.cynonex.weiju.api.response.account;

/**
 * The answer of CheckPhoneRequest: the verification code (mcode) that was sent.
 */
public class PhoneCheckResponse {
    private String key;

    public String getKey() {
        return key;
    }
}
