// Stand-in for the Cynonex VoIP SDK (not served): direction of a call or call-log entry.
package com.cynonex.voip.core;

/**
 * Which side placed a call.
 */
public enum CallDirection {
    Outgoing, Incoming
}
