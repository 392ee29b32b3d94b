package com.cynonex.weiju.api.response;

/**
 * The start-up advertisement: the URL of its image.
 */
public class StartupAd {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
