package com.cynonex.weiju.net.response.config;

import com.cynonex.weiju.net.JsonConverter;

/**
 * The cloud server the server names (cached under {@code key.server.info.cloud}).
 */
public class CloudServerInfo {

    private String host;
    private int port;

    /** Reads back what {@link JsonConverter#toJson(Object)} wrote; null for null. */
    public static CloudServerInfo parse(String json) {
        if (json == null) {
            return null;
        }
        return JsonConverter.getInstance().fromJson(json, CloudServerInfo.class);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
