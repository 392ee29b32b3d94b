package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * A picture of the show window (the banner on the home screen) with the page it links to, stored in
 * the "show_window_list" table by ShowWindowDao.
 */
public class ShowWindow implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String imageUrl;
    private String showWindowPicLocal;
    private String linkUrl;
    private Integer showWindowKeepTime;
    private int type;
    private int order;

    public ShowWindow() {
    }

    /** Builds a row as ShowWindowDao reads it, with its columns in table order. */
    public ShowWindow(long showWindowId, String showWindowPicUrl, String showWindowPicLocal,
            String showWindowActionUrl, Integer showWindowKeepTime) {
        this.id = showWindowId;
        this.imageUrl = showWindowPicUrl;
        this.showWindowPicLocal = showWindowPicLocal;
        this.linkUrl = showWindowActionUrl;
        this.showWindowKeepTime = showWindowKeepTime;
    }

    // Column accessors of ShowWindowDao. Its NOT NULL picture column gets "" for a missing value.

    public long getShowWindowId() {
        return id;
    }

    public void setShowWindowId(long value) {
        id = value;
    }

    public String getShowWindowPicUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    public void setShowWindowPicUrl(String value) {
        imageUrl = value;
    }

    public String getShowWindowActionUrl() {
        return linkUrl;
    }

    public void setShowWindowActionUrl(String value) {
        linkUrl = value;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShowWindowPicLocal() {
        return showWindowPicLocal;
    }

    public void setShowWindowPicLocal(String showWindowPicLocal) {
        this.showWindowPicLocal = showWindowPicLocal;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public Integer getShowWindowKeepTime() {
        return showWindowKeepTime;
    }

    public void setShowWindowKeepTime(Integer showWindowKeepTime) {
        this.showWindowKeepTime = showWindowKeepTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
