package com.cynonex.weiju.net.response.config;

import com.cynonex.weiju.net.JsonConverter;

/**
 * The push server: host, port and type (cached under {@code key.server.info.push}).
 */
public class PushServerInfo {

    private String host;
    private int port;
    private int type;

    /** Reads back what {@link JsonConverter#toJson(Object)} wrote; null for null. */
    public static PushServerInfo parse(String json) {
        if (json == null) {
            return null;
        }
        return JsonConverter.getInstance().fromJson(json, PushServerInfo.class);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getType() {
        return type;
    }
}
