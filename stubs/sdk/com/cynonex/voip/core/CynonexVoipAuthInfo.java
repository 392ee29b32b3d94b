// Stand-in for the Cynonex VoIP SDK (not served): credentials the core answers challenges with.
package com.cynonex.voip.core;

/**
 * User name, password, realm and domain of one SIP account.
 */
public class CynonexVoipAuthInfo {
    final String username;
    final String password;
    final String realm;
    final String domain;

    CynonexVoipAuthInfo(String username, String password, String realm, String domain) {
        this.username = username;
        this.password = password;
        this.realm = realm;
        this.domain = domain;
    }
}
