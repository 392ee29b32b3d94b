package com.cynonex.weiju.api.request.account;

import com.cynonex.weiju.api.response.account.AccountConfig;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Fetches the whole configuration of an account (AccountConfig): signed in either by the stored
 * account key and token or by phone number and password, together with the device's identity and
 * screen size.
 */
public class AccountSyncRequest extends AsyncCallback<AccountConfig> {
    private String key;
    private String token;
    private String phoneNumber;
    private String password;
    private String machineCode;
    private String deviceId;
    private int width;
    private int height;

    public AccountSyncRequest() {
    }

    public AccountSyncRequest(String key, String token) {
        this.key = key;
        this.token = token;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
