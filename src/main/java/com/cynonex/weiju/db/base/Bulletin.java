/*
 * Stores one bulletin as a serializable bean whose fields are reached through two sets of
 * accessors, the plain names and the column names used by BulletinDao, where each column accessor
 * reads or writes the same field as its plain twin. The column constructor goes through the column
 * setters, which turn a null like count into 0, null flags into false and the text type into an
 * int, while duration, url list and status are stored as given. The copy constructor copies each
 * field one for one, and isPlaceholder reads state, not status.
 */
package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * A community bulletin (notice, vote or article), stored in the "bulletin" table by BulletinDao.
 * The state is the row kind shared by the record lists: 1 synced, 2 marked, 3 placeholder for the
 * next server page, 7 date separator.
 */
public class Bulletin implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long time;
    /**
     * Held as an int while the column form is text; setBulletinType parses it and getBulletinType
     * prints it back.
     */
    private int type;
    private String title;
    private String content;
    private int likeCount;
    private String attachmentUrl;
    /**
     * Nullable and kept as given, including by the column constructor, so a missing duration stays
     * null rather than 0.
     */
    private Integer duration;
    private String linkUrl;
    private String urlList;
    private boolean read;
    private boolean liked;
    /**
     * A nullable value separate from state; nothing here gives its values or treats null
     * specially.
     */
    private Integer status;
    private String summary;
    private String attachmentName;
    private int attachmentCount;
    private long publishTime;
    private String publisher;
    private boolean flagged;
    private String remark;
    private int voteType;
    private String voteTopic;
    private int voteLimit;
    private boolean voted;
    /**
     * The row kind named in the class comment; nullable, and a null state counts as an ordinary
     * row, not a placeholder.
     */
    private Integer state;
    private boolean deletable;
    private String senderName;
    private int senderRole;
    private boolean deleted;

    public Bulletin() {
    }

    /** Makes a copy of another record, for example to turn it into a date separator row. */
    public Bulletin(Bulletin other) {
        this.id = other.id;
        this.time = other.time;
        this.type = other.type;
        this.title = other.title;
        this.content = other.content;
        this.likeCount = other.likeCount;
        this.attachmentUrl = other.attachmentUrl;
        this.duration = other.duration;
        this.linkUrl = other.linkUrl;
        this.urlList = other.urlList;
        this.read = other.read;
        this.liked = other.liked;
        this.status = other.status;
        this.summary = other.summary;
        this.attachmentName = other.attachmentName;
        this.attachmentCount = other.attachmentCount;
        this.publishTime = other.publishTime;
        this.publisher = other.publisher;
        this.flagged = other.flagged;
        this.remark = other.remark;
        this.voteType = other.voteType;
        this.voteTopic = other.voteTopic;
        this.voteLimit = other.voteLimit;
        this.voted = other.voted;
        this.state = other.state;
        this.deletable = other.deletable;
        this.senderName = other.senderName;
        this.senderRole = other.senderRole;
        this.deleted = other.deleted;
    }

    /** Builds a row as BulletinDao reads it, with its columns in table order. */
    public Bulletin(long bulletinId, long bulletinDatetime, String bulletinType, String bulletinTitle,
            String bulletinContent, Integer bulletinLikeCount, String thumbUrl,
            Integer duration, String htmlUrl, String urlList, Boolean isRead, Boolean isLike,
            Integer status) {
        setBulletinId(bulletinId);
        setBulletinDatetime(bulletinDatetime);
        // Throws NumberFormatException if the type text is not a plain integer, for example
        // "notice"; "2" gives type 2 and null gives 0.
        setBulletinType(bulletinType);
        setBulletinTitle(bulletinTitle);
        setBulletinContent(bulletinContent);
        setBulletinLikeCount(bulletinLikeCount);
        setThumbUrl(thumbUrl);
        // Duration, url list and status are assigned directly, so unlike the flags and the like
        // count they keep a null from the row.
        this.duration = duration;
        setHtmlUrl(htmlUrl);
        this.urlList = urlList;
        setIsRead(isRead);
        setIsLike(isLike);
        this.status = status;
    }

    /**
     * True for a row that only marks where the next server page starts (state 3); it holds no
     * data of its own until a page fills it.
     */
    public boolean isPlaceholder() {
        // The null check must come first, since state.intValue() on a null state would throw
        // NullPointerException; state 3 gives true, while 1 or null gives false.
        return state != null && state.intValue() == 3;
    }

    // Column accessors of BulletinDao, which names the columns after the server's bulletin fields.

    public long getBulletinId() {
        return id;
    }

    public void setBulletinId(long value) {
        id = value;
    }

    public long getBulletinDatetime() {
        return time;
    }

    public void setBulletinDatetime(long value) {
        time = value;
    }

    public String getBulletinType() {
        // Never returns null: a type that was set from null, or never set, reads back as "0", so a
        // null type written back to the table becomes "0".
        return String.valueOf(type);
    }

    public void setBulletinType(String value) {
        // Integer.parseInt rejects surrounding spaces, so " 2" throws NumberFormatException just
        // as non-numeric text does.
        type = value == null ? 0 : Integer.parseInt(value);
    }

    public String getBulletinTitle() {
        return title;
    }

    public void setBulletinTitle(String value) {
        title = value;
    }

    public String getBulletinContent() {
        return content;
    }

    public void setBulletinContent(String value) {
        content = value;
    }

    public Integer getBulletinLikeCount() {
        // Autoboxes the int field, so the result is never null even if the column was.
        return likeCount;
    }

    public void setBulletinLikeCount(Integer value) {
        // A null count is stored as 0, since the field is a primitive int.
        likeCount = value == null ? 0 : value;
    }

    public String getThumbUrl() {
        // Shares the attachmentUrl field with getAttachmentUrl, so setThumbUrl and
        // setAttachmentUrl overwrite each other.
        return attachmentUrl;
    }

    public void setThumbUrl(String value) {
        attachmentUrl = value;
    }

    public String getHtmlUrl() {
        // Same field as getLinkUrl; a write through either setter replaces the other's value.
        return linkUrl;
    }

    public void setHtmlUrl(String value) {
        linkUrl = value;
    }

    public Boolean getIsRead() {
        return read;
    }

    public void setIsRead(Boolean value) {
        // Null and false both store false; only a true value stores true.
        read = value != null && value;
    }

    public Boolean getIsLike() {
        return liked;
    }

    public void setIsLike(Boolean value) {
        // Same rule as setIsRead: a null like flag becomes false.
        liked = value != null && value;
    }

    /**
     * Same field as getBulletinId; both names read and write one id.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The numeric form of the value that getBulletinType returns as text.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Writes the same field that setBulletinLikeCount fills, without the null-to-0 step since it
     * takes an int.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getUrlList() {
        return urlList;
    }

    public void setUrlList(String urlList) {
        this.urlList = urlList;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Same field as getIsLike, returned unboxed.
     */
    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public boolean getFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getVoteType() {
        return voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    public String getVoteTopic() {
        return voteTopic;
    }

    public void setVoteTopic(String voteTopic) {
        this.voteTopic = voteTopic;
    }

    public int getVoteLimit() {
        return voteLimit;
    }

    public void setVoteLimit(int voteLimit) {
        this.voteLimit = voteLimit;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    /**
     * May be null; to test for a placeholder use isPlaceholder, which handles null.
     */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
