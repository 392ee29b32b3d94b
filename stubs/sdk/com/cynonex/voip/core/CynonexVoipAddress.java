// Stand-in for the Cynonex VoIP SDK (not served): a SIP address.
package com.cynonex.voip.core;

/**
 * A SIP address: optional display name, user, domain and port. Parsed by
 * {@link CynonexVoipCoreFactory#createCynonexVoipAddress(String)}.
 */
public class CynonexVoipAddress {
    private final String displayName;
    private final String userName;
    private final String domain;
    private final int port;

    CynonexVoipAddress(String displayName, String userName, String domain, int port) {
        this.displayName = displayName;
        this.userName = userName;
        this.domain = domain;
        this.port = port;
    }

    /**
     * Parses {@code ["Name"] <sip:user@domain[:port]>}, {@code sip:user@domain} or
     * {@code user@domain}; null when the user or the domain is missing.
     */
    static CynonexVoipAddress parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        String name = null;
        int lt = s.indexOf('<');
        if (lt >= 0 && s.endsWith(">")) {
            name = s.substring(0, lt).trim().replace("\"", "");
            s = s.substring(lt + 1, s.length() - 1);
        }
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        } else if (s.startsWith("sips:")) {
            s = s.substring(5);
        }
        int semi = s.indexOf(';');
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        int at = s.indexOf('@');
        if (at <= 0 || at == s.length() - 1) {
            return null;
        }
        String host = s.substring(at + 1);
        int port = 0;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            try {
                port = Integer.parseInt(host.substring(colon + 1));
            } catch (NumberFormatException e) {
                return null;
            }
            host = host.substring(0, colon);
        }
        return new CynonexVoipAddress(name == null || name.length() == 0 ? null : name,
                s.substring(0, at), host, port);
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDomain() {
        return domain;
    }

    /** The URI alone, e.g. {@code sip:T100@example.org}. */
    public String asStringUriOnly() {
        return "sip:" + userName + "@" + domain + (port > 0 ? ":" + port : "");
    }

    /** The address with its display name, e.g. {@code "Gate" <sip:T100@example.org>}. */
    @Override
    public String toString() {
        return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }
}
