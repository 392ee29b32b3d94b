// Stand-in for the Cynonex VoIP SDK (not served): the core's checked exception.
package com.cynonex.voip.core;

/**
 * Thrown when an address cannot be parsed or an account cannot be saved on a stopped core.
 */
public class CynonexVoipCoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public CynonexVoipCoreException(String message) {
        super(message);
    }
}
