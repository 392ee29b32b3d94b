package com.cynonex.weiju.api.request;

import com.cynonex.weiju.api.response.StartupAd;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Asks for the start-up advertisement that fits a screen of the given size.
 */
public class StartupAdRequest extends AsyncCallback<StartupAd> {
    private int width;
    private int height;

    public StartupAdRequest(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
