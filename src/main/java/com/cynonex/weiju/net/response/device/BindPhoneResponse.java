package com.cynonex.weiju.net.response.device;

/**
 * The outcome of binding a phone to a door device: its status and the server's result code.
 */
public class BindPhoneResponse {

    private int status;
    private int resultCode;

    public int getStatus() {
        return status;
    }

    public int getResultCode() {
        return resultCode;
    }
}
