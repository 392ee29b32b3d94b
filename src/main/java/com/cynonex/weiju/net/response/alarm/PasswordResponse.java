package com.cynonex.weiju.net.response.alarm;

/**
 * The answer to a mode change: {@code code} 0 when the password was accepted, else the reason in
 * {@code message}.
 */
public class PasswordResponse {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
