package com.cynonex.weiju.net.response.photo;

/**
 * One photo of an album record: the local file it was taken from, its remote and thumbnail URLs,
 * and its type ("photo").
 */
public class MediaInfo {

    private String path;
    private String url;
    private String thumbUrl;
    private String type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
