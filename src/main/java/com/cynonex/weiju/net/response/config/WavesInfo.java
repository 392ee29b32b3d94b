package com.cynonex.weiju.net.response.config;

import com.cynonex.weiju.net.JsonConverter;

/**
 * The sound-wave unlock resources: their version and the face and one-key configuration and audio
 * URLs (cached under {@code key.waves}).
 */
public class WavesInfo {

    private String version;
    private String faceConfigUrl;
    private String faceUrl;
    private String oneKeyConfigUrl;
    private String oneKeyUrl;

    /** Reads back what {@link JsonConverter#toJson(Object)} wrote; null for null. */
    public static WavesInfo parse(String json) {
        if (json == null) {
            return null;
        }
        return JsonConverter.getInstance().fromJson(json, WavesInfo.class);
    }

    public String getVersion() {
        return version;
    }

    public String getFaceConfigUrl() {
        return faceConfigUrl;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getOneKeyConfigUrl() {
        return oneKeyConfigUrl;
    }

    public String getOneKeyUrl() {
        return oneKeyUrl;
    }
}
