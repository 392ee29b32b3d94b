package com.cynonex.weiju.net.response.config;

import com.cynonex.weiju.net.JsonConverter;

/**
 * The file storage the app uploads to: the base URL and the domain that prefix a stored key, and
 * the upload token (cached under {@code key.server.info.storage}).
 */
public class StorageServerInfo {

    private String baseUrl;
    private String domain;
    private String token;

    /** Reads back what {@link JsonConverter#toJson(Object)} wrote; null for null. */
    public static StorageServerInfo parse(String json) {
        if (json == null) {
            return null;
        }
        return JsonConverter.getInstance().fromJson(json, StorageServerInfo.class);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDomain() {
        return domain;
    }

    public String getToken() {
        return token;
    }
}
