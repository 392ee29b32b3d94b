package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * One use of a visitor invitation at a door station, stored in the "invitation_usage" table by
 * InvitationUsageDao. The type is the row kind: 1 synced, 3 placeholder for the next server page,
 * 7 date separator.
 */
public class InvitationUsage implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long invitationId;
    private long time;
    private String title;
    private String extra;
    private String content;
    private Boolean opened;
    private int type;
    private boolean synced;

    public InvitationUsage() {
    }

    /** Makes a copy of another record, for example to turn it into a date separator row. */
    public InvitationUsage(InvitationUsage other) {
        this.id = other.id;
        this.invitationId = other.invitationId;
        this.time = other.time;
        this.title = other.title;
        this.extra = other.extra;
        this.content = other.content;
        this.opened = other.opened;
        this.type = other.type;
        this.synced = other.synced;
    }

    /** Builds a row as InvitationUsageDao reads it, with its columns in table order. */
    public InvitationUsage(long usageId, long invitationId, long usageDatetime, String accessDvp,
            String picThumbUrl, String picUrl, Boolean isOpened, Integer status) {
        this.id = usageId;
        this.invitationId = invitationId;
        this.time = usageDatetime;
        this.title = accessDvp;
        this.extra = picThumbUrl;
        this.content = picUrl;
        this.opened = isOpened;
        setStatus(status);
    }

    /**
     * True for a row that only marks where the next server page starts (type 3); it holds no
     * data of its own until a page fills it.
     */
    public boolean isPlaceholder() {
        return type == 3;
    }

    // Column accessors of InvitationUsageDao: the door station is the title, the snapshot is the
    // content and its thumbnail the extra; the status column holds the row type.

    public long getUsageId() {
        return id;
    }

    public void setUsageId(long value) {
        id = value;
    }

    public long getUsageDatetime() {
        return time;
    }

    public void setUsageDatetime(long value) {
        time = value;
    }

    public String getAccessDvp() {
        return title == null ? "" : title;
    }

    public void setAccessDvp(String value) {
        title = value;
    }

    public String getPicThumbUrl() {
        return extra;
    }

    public void setPicThumbUrl(String value) {
        extra = value;
    }

    public String getPicUrl() {
        return content;
    }

    public void setPicUrl(String value) {
        content = value;
    }

    public Boolean getIsOpened() {
        return opened;
    }

    public void setIsOpened(Boolean value) {
        opened = value;
    }

    public Integer getStatus() {
        return type;
    }

    public void setStatus(Integer value) {
        type = value == null ? 0 : value;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(long invitationId) {
        this.invitationId = invitationId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getOpened() {
        return opened;
    }

    public void setOpened(Boolean opened) {
        this.opened = opened;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
