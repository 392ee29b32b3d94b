package com.cynonex.weiju.net.response.config;

import com.cynonex.weiju.net.JsonConverter;

/**
 * The SIP server the app registers with and calls door devices through: host, port and the
 * account's SIP user and password (cached under {@code key.server.info.sip}).
 */
public class SipServerInfo {

    private String host;
    private int port;
    private String user;
    private String password;

    /** Reads back what {@link JsonConverter#toJson(Object)} wrote; null for null. */
    public static SipServerInfo parse(String json) {
        if (json == null) {
            return null;
        }
        return JsonConverter.getInstance().fromJson(json, SipServerInfo.class);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    /** The SIP user, as {@link #getUser()}. */
    public String getUsername() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
