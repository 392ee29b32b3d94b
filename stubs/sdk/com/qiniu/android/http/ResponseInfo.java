// Stand-in for Qiniu's Android SDK (the served 7.0.9 falls back to fixed public IP addresses when
// its upload host does not resolve, which this network forbids): the answer to an upload.
package com.qiniu.android.http;

/**
 * Status of an upload: an HTTP status (200 = stored) or one of the negative client codes.
 */
public final class ResponseInfo {
    public static final int NetworkError = -1;
    public static final int Cancelled = -2;
    public static final int InvalidFile = -3;
    public static final int InvalidArgument = -4;

    public final int statusCode;
    public final String error;
    public final String host;

    public ResponseInfo(int statusCode, String error, String host) {
        this.statusCode = statusCode;
        this.error = error;
        this.host = host;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    /** The request never reached the server. */
    public boolean isNetworkBroken() {
        return statusCode == NetworkError;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status " + statusCode + ", host " + host + ", error " + error + "}";
    }
}
