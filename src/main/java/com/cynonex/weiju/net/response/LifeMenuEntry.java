package com.cynonex.weiju.net.response;

/**
 * One entry of the life or discovery menu: its menu id, name, tip, icon and the page it opens.
 */
public class LifeMenuEntry {

    private int id;
    private String name;
    private String tip;
    private String iconUrl;
    private String jumpUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTip() {
        return tip;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
