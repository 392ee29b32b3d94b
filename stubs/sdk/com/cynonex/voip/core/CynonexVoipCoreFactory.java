// Stand-in for the Cynonex VoIP SDK (not served): the factory of cores and value objects.
package com.cynonex.voip.core;

import android.content.Context;

/**
 * Makes cores, addresses, message contents, identities and credentials.
 */
public abstract class CynonexVoipCoreFactory {

    public static CynonexVoipCoreFactory instance() {
        return CynonexVoipCoreFactoryImpl.INSTANCE;
    }

    public abstract CynonexVoipCore createCynonexVoipCore(Context context);

    /** Parses a SIP address; throws when it has no user or no domain. */
    public abstract CynonexVoipAddress createCynonexVoipAddress(String address) throws CynonexVoipCoreException;

    public abstract CynonexVoipContent createCynonexVoipContent(String type, String subtype, String data);

    /** An identity sip:user@domain registering through proxy ("host:port", or null for the domain). */
    public abstract CynonexVoipProxyConfig createProxyConfig(String user, String domain, String proxy, int expires);

    public abstract CynonexVoipAuthInfo createAuthInfo(String username, String password, String realm, String domain);
}
