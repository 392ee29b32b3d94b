// Stand-in for the Cynonex VoIP SDK (not served): the error (or normal end) of a call.
package com.cynonex.voip.core;

/**
 * Reason, SIP status code and phrase of a call's end; a live call carries Reason.None.
 */
public class ErrorInfo {
    private final Reason reason;
    private final int protocolCode;
    private final String details;

    ErrorInfo(Reason reason, int protocolCode, String details) {
        this.reason = reason;
        this.protocolCode = protocolCode;
        this.details = details;
    }

    public Reason getReason() {
        return reason;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return reason + " (" + protocolCode + " " + details + ")";
    }
}
