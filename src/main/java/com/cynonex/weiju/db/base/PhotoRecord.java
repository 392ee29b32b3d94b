/*
 * Holds one album post in memory for the photo DAOs and the screens. The column constructor and
 * the JSON accessors turn the uploader and the media list to and from JSON through the shared
 * JsonConverter. Only the parsed objects are kept, so each JSON getter serializes them anew.
 * Several fields are reachable through two accessor pairs, one under the column name and one under
 * the field name. Both pairs read and write the same field, and where two getters exist only the
 * column-named one replaces a null text with "".
 */
package com.cynonex.weiju.db.base;

import com.cynonex.weiju.api.response.account.AccountProfile;
import com.cynonex.weiju.net.JsonConverter;
import com.cynonex.weiju.net.response.photo.MediaInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A post of a photo album: its photos (media list), text, place and uploader. PhotoFamily (the
 * family album) and PhotoSquare (the photo square) store it in their own tables. The status tells
 * the upload state of a local post: 1 on the server, 4 waiting to upload, 5 rejected by the
 * server, 6 upload failed. The album type is 1 for the family album and 0 for the square.
 */
public abstract class PhotoRecord {

    /**
     * Boxed so the row key can be null; getRecordId/setRecordId and getId/setId both read and
     * write this one field.
     */
    private Long id;
    /**
     * Server id of the post; getRemoteId and getResId both return this same value.
     */
    private long resId;
    private String groupKey;
    private long time;
    private String location;
    private String description;
    private int supportCount;
    private int resourceCount;
    /**
     * Filled from the isPrivate column, and getIsPrivate and getType read this same int, so
     * changing one pair changes the other.
     */
    private int type;
    /**
     * Kept only as the parsed object; the account JSON column value is produced from it on each
     * getAccountJson call.
     */
    private AccountProfile uploader;
    /**
     * Kept only as the parsed list; the resource list JSON is rebuilt from it on each
     * getResListJson call.
     */
    private List<MediaInfo> mediaList;
    private String accountKey;
    private boolean like;
    /**
     * Boxed, so a post may carry no status at all and getStatus then returns null.
     */
    private Integer status;
    /**
     * None of the fields from here down is set by the column constructor, so a row built by it
     * holds false, 0 or null in them until a setter runs.
     */
    private boolean read;
    private String remark;
    private int albumType;
    private int uploadedCount;
    private boolean failed;
    private long uploaderId;
    private String uploaderName;
    private boolean visible;
    private int likeCount;
    private long updateTime;
    private String coverUrl;
    private String coverJson;

    protected PhotoRecord() {
    }

    /** Fills the columns PhotoFamilyRecordDao and PhotoSquareRecordDao read, in table order. */
    protected PhotoRecord(Long recordId, long remoteId, String groupId, long submitTime, String place,
            String description, int supports, int resCount, int isPrivate, String accountJson,
            String resListJson, String accountKey, boolean isLike, Integer status) {
        this.id = recordId;
        this.resId = remoteId;
        this.groupKey = groupId;
        this.time = submitTime;
        this.location = place;
        this.description = description;
        this.supportCount = supports;
        this.resourceCount = resCount;
        // The isPrivate column value is stored in type.
        this.type = isPrivate;
        // The two JSON strings are parsed here and not stored; the setters replace uploader and
        // mediaList with the parsed results.
        setAccountJson(accountJson);
        setResListJson(resListJson);
        this.accountKey = accountKey;
        this.like = isLike;
        this.status = status;
    }

    // Column accessors of the photo DAOs. The uploader and the media list are kept as JSON, and
    // the NOT NULL text columns get "" for a missing value.

    public Long getRecordId() {
        return id;
    }

    public void setRecordId(Long value) {
        id = value;
    }

    public long getRemoteId() {
        return resId;
    }

    public void setRemoteId(long value) {
        resId = value;
    }

    public String getGroupId() {
        // getGroupKey still returns the raw null that this getter hides.
        return groupKey == null ? "" : groupKey;
    }

    public void setGroupId(String value) {
        groupKey = value;
    }

    public long getSubmitTime() {
        return time;
    }

    public void setSubmitTime(long value) {
        time = value;
    }

    public String getPlace() {
        return location == null ? "" : location;
    }

    public void setPlace(String value) {
        location = value;
    }

    public int getSupports() {
        return supportCount;
    }

    public void setSupports(int value) {
        supportCount = value;
    }

    public int getResCount() {
        return resourceCount;
    }

    public void setResCount(int value) {
        resourceCount = value;
    }

    public int getIsPrivate() {
        return type;
    }

    public void setIsPrivate(int value) {
        type = value;
    }

    public String getAccountJson() {
        // Serializes the current uploader on every call, so a change made through setUploader
        // shows up here without any separate sync step.
        return JsonConverter.getInstance().toJson(uploader);
    }

    public void setAccountJson(String value) {
        uploader = JsonConverter.getInstance().fromJson(value, AccountProfile.class);
    }

    /** The media list as JSON, as the upload sends it and the resource list column holds it. */
    public String getResListJson() {
        return JsonConverter.getInstance().toJson(mediaList);
    }

    public void setResListJson(String value) {
        // The TypeToken hands the converter the full List<MediaInfo> type instead of the erased
        // List, so the elements can be built as MediaInfo.
        mediaList = JsonConverter.getInstance().fromJson(value,
                new TypeToken<List<MediaInfo>>() { }.getType());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getResId() {
        return resId;
    }

    public void setResId(long resId) {
        this.resId = resId;
    }

    /**
     * Raw field, null included, unlike getGroupId.
     */
    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Raw field, null included, unlike getPlace.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AccountProfile getUploader() {
        return uploader;
    }

    public void setUploader(AccountProfile uploader) {
        this.uploader = uploader;
    }

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<MediaInfo> mediaList) {
        this.mediaList = mediaList;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public int getUploadedCount() {
        return uploadedCount;
    }

    public void setUploadedCount(int uploadedCount) {
        this.uploadedCount = uploadedCount;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public long getUploaderId() {
        return uploaderId;
    }

    public void setUploaderId(long uploaderId) {
        this.uploaderId = uploaderId;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverJson() {
        return coverJson;
    }

    public void setCoverJson(String coverJson) {
        this.coverJson = coverJson;
    }

    public String getDescription() {
        // There is no raw getter for the description, so a null set here always reads back as "".
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccountKey() {
        // As with the description, a null account key always reads back as "".
        return accountKey == null ? "" : accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public boolean isLike() {
        return like;
    }

    /**
     * Writes the same like field that isLike reads and that the constructor's isLike argument
     * fills.
     */
    public void setIsLike(boolean like) {
        this.like = like;
    }
}
