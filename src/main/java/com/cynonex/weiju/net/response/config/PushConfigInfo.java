package com.cynonex.weiju.net.response.config;

import com.cynonex.weiju.net.JsonConverter;

/**
 * The push configuration PushCenter starts with: the push server to register at.
 */
public class PushConfigInfo {

    private PushServerInfo server;

    public PushConfigInfo() {
    }

    public PushConfigInfo(PushServerInfo server) {
        this.server = server;
    }

    /** Reads back what {@link JsonConverter#toJson(Object)} wrote; null for null. */
    public static PushConfigInfo parse(String json) {
        if (json == null) {
            return null;
        }
        return JsonConverter.getInstance().fromJson(json, PushConfigInfo.class);
    }

    public PushServerInfo getServer() {
        return server;
    }
}
