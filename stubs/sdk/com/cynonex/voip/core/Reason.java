// Stand-in for the Cynonex VoIP SDK (not served): why a call ended or failed.
package com.cynonex.voip.core;

/**
 * Reason carried by an {@link ErrorInfo}; None for a normal end.
 */
public enum Reason {
    None, Declined, NotFound, NotAnswered, Busy, IOError
}
