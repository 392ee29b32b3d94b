/*
 * Wraps the error code and message that come with each answer, and decides success from the code
 * alone.
 */
package com.cynonex.weiju.net.response;

/**
 * The envelope of every answer of the server: {@code errorCode} ("0" = success) and {@code message}.
 */
public class ServerResponse {

    public static final String SUCCESS = "0";

    private String errorCode;
    private String message;

    public ServerResponse() {
    }

    public ServerResponse(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // A missing errorCode also counts as success: "0" and null give true, while "1" gives
        // false.
        return errorCode == null || SUCCESS.equals(errorCode);
    }

    @Override
    public String toString() {
        return "errorCode=" + errorCode + ", message=" + message;
    }
}
