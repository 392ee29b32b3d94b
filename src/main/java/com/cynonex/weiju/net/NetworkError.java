package com.cynonex.weiju.net;

/**
 * Failures a request can end with, handed to {@link AsyncCallback.ErrorListener}.
 */
public final class NetworkError {

    public enum ErrorKind {
        /** An I/O failure other than the ones below. */
        NETWORK_ERROR,
        /** The server answered with an HTTP error status. */
        SERVER_ERROR,
        /** The server answered HTTP 401 or 403. */
        AUTH_FAILURE_ERROR,
        /** The answer was not the JSON the request expects. */
        PARSE_ERROR,
        /** The server could not be reached. */
        NO_CONNECTION_ERROR,
        /** The server did not answer in time. */
        TIMEOUT_ERROR,
        /** The server answered with an errorCode other than "0"; the cause is the ServerResponse. */
        SYSERROR_ERROR
    }

    private NetworkError() {
    }
}
