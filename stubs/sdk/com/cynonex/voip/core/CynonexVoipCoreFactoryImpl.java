// Stand-in for the Cynonex VoIP SDK (not served): the factory's implementation.
package com.cynonex.voip.core;

import android.content.Context;

/**
 * The one {@link CynonexVoipCoreFactory}.
 */
public class CynonexVoipCoreFactoryImpl extends CynonexVoipCoreFactory {
    static final CynonexVoipCoreFactoryImpl INSTANCE = new CynonexVoipCoreFactoryImpl();

    @Override
    public CynonexVoipCore createCynonexVoipCore(Context context) {
        return new CynonexVoipCore(context);
    }

    @Override
    public CynonexVoipAddress createCynonexVoipAddress(String address) throws CynonexVoipCoreException {
        CynonexVoipAddress a = CynonexVoipAddress.parse(address);
        if (a == null) {
            throw new CynonexVoipCoreException("Cannot parse SIP address: " + address);
        }
        return a;
    }

    @Override
    public CynonexVoipContent createCynonexVoipContent(String type, String subtype, String data) {
        return new CynonexVoipContent(type, subtype, data);
    }

    @Override
    public CynonexVoipProxyConfig createProxyConfig(String user, String domain, String proxy, int expires) {
        return new CynonexVoipProxyConfig(new CynonexVoipAddress(null, user, domain, 0),
                proxy == null || proxy.length() == 0 ? null : "sip:" + proxy, expires);
    }

    @Override
    public CynonexVoipAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
        return new CynonexVoipAuthInfo(username, password, realm, domain);
    }
}
