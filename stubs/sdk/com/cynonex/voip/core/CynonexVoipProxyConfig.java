// Stand-in for the Cynonex VoIP SDK (not served): one registered SIP identity.
package com.cynonex.voip.core;

/**
 * An identity ({@code sip:user@domain}), the proxy it registers through, the registration
 * period and its current registration state.
 */
public class CynonexVoipProxyConfig {
    final CynonexVoipAddress identity;
    final String proxy;
    final int expires;
    String realm;
    CynonexVoipCore.RegistrationState state = CynonexVoipCore.RegistrationState.RegistrationNone;

    CynonexVoipProxyConfig(CynonexVoipAddress identity, String proxy, int expires) {
        this.identity = identity;
        this.proxy = proxy;
        this.expires = expires;
    }

    public String getIdentity() {
        return identity.asStringUriOnly();
    }

    /** The realm the registrar announced; null before the first registration. */
    public String getRealm() {
        return realm;
    }

    public String getDomain() {
        return identity.getDomain();
    }

    public CynonexVoipCore.RegistrationState getState() {
        return state;
    }

    /** The user part of the identity. */
    public String getUserName() {
        return identity.getUserName();
    }
}
