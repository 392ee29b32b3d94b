package com.cynonex.weiju.api.response.showwindow;

/**
 * One show window: its id, the URL of its picture, the link it opens, the link's type and its
 * place in the order.
 */
public class WindowItem {
    private long id;
    private String picture;
    private String link;
    private int type;
    private int order;

    public long getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    /** The picture's URL, as {@link #getPicture()}. */
    public String getImageUrl() {
        return picture;
    }

    /** The link, as {@link #getLink()}. */
    public String getLinkUrl() {
        return link;
    }
}
