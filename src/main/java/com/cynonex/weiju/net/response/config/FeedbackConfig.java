package com.cynonex.weiju.net.response.config;

import com.cynonex.weiju.net.JsonConverter;

/**
 * The feedback and about pages the server names (cached under {@code key.app.misc}).
 */
public class FeedbackConfig {

    private String url;
    private String aboutUrl;

    /** Reads back what {@link JsonConverter#toJson(Object)} wrote; null for null. */
    public static FeedbackConfig parse(String json) {
        if (json == null) {
            return null;
        }
        return JsonConverter.getInstance().fromJson(json, FeedbackConfig.class);
    }

    public String getUrl() {
        return url;
    }

    public String getAboutUrl() {
        return aboutUrl;
    }
}
