/*
 * Read-only album record with no setters, so every field stays 0, false or null unless set by
 * reflection; the object fields (mediaList, uploader, cover, the strings) must be null-checked by
 * callers.
 */
package com.cynonex.weiju.net.response.photo;

import com.cynonex.weiju.api.response.account.AccountProfile;

import java.util.List;

/**
 * An album record as the server holds it: a photo of a page ({@link DeviceResult}) or the answer to
 * a submit ({@code AlbumRequest}). Times are Unix seconds.
 */
public class PhotoInfo {

    private long id;
    private String groupKey;
    private long resId;
    private String description;
    /**
     * Seconds, like createTime and updateTime; multiply by 1000 for a millisecond-based Date, so
     * 1500 becomes 1500000.
     */
    private long time;
    private String location;
    private int type;
    private int supportCount;
    private int resourceCount;
    /**
     * Null unless filled, since no empty list is made here, so check before iterating.
     */
    private List<MediaInfo> mediaList;
    /**
     * A nested profile kept beside the flat uploaderId and uploaderName fields; nothing here ties
     * the three together or fills one from another.
     */
    private AccountProfile uploader;
    private long uploaderId;
    private String uploaderName;
    private long createTime;
    private boolean visible;
    private int likeCount;
    private long updateTime;
    /**
     * A single MediaInfo kept apart from mediaList; nothing here makes it one of that list's
     * entries.
     */
    private MediaInfo cover;

    public long getId() {
        return id;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public long getResId() {
        return resId;
    }

    public String getDescription() {
        return description;
    }

    public long getTime() {
        return time;
    }

    public String getLocation() {
        return location;
    }

    public int getType() {
        return type;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    public AccountProfile getUploader() {
        return uploader;
    }

    public long getUploaderId() {
        return uploaderId;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean getVisible() {
        return visible;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public MediaInfo getCover() {
        return cover;
    }
}
