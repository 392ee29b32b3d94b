package com.cynonex.weiju;

/**
 * The life cycle of a UserSession: created with the stored token, opened once the server accepted
 * it, closed at logout.
 */
public enum SessionState {
    CREATED_TOKEN_LOADED,
    OPENED,
    CLOSED
}
