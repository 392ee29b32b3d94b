package com.cynonex.weiju.net.response.alarm;

/**
 * The current alarm (defence) mode of the apartment.
 */
public class ModeResponse {

    private int mode;

    public int getMode() {
        return mode;
    }
}
