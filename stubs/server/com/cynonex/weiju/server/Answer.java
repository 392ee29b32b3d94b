package com.cynonex.weiju.server;

/**
 * An error answer of the server stand-in: a handler throws {@code Answer.error(code, message)} and
 * the app receives {@code {"errorCode": code, "message": message}}.
 */
public class Answer extends RuntimeException {

    /** The code the server answers for a missing, unknown or replaced token. */
    public static final String INVALID_TOKEN = "-2";

    private final String code;

    private Answer(String code, String message) {
        super(message);
        this.code = code;
    }

    public static Answer error(String code, String message) {
        return new Answer(code, message);
    }

    public String getCode() {
        return code;
    }
}
