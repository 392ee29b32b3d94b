// Stand-in for the Cynonex VoIP SDK (not served): values the core attaches to calls.
package com.cynonex.voip;

/**
 * Constants of the SDK.
 */
public final class VoipConstants {

    /** User data of a call the door station ended because the monitoring (check) time ran out. */
    public static final Object USER_DATA_CHECK_TIMEOUT = "check_timeout";

    private VoipConstants() {
    }
}
