package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * A visitor arrival (a snapshot taken at a door station), as stored in the "arrived_record" table.
 * The sync state is the row kind shared by the record lists: 1 synced, 2 confirmed locally and
 * waiting to be sent, 3 placeholder for the next server page, 7 date separator, 8 count header,
 * 9 known locally but not yet confirmed by a page.
 */
public class ArrivedRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long time;
    private String title;
    private String content;
    private String sender;
    private String receiver;
    private String attachmentUrl;
    private String sourceName;
    private String doorName;
    private String visitor;
    private String room;
    private boolean read;
    private int syncState;
    private boolean deleted;

    public ArrivedRecord() {
    }

    /** Makes a copy of another record, for example to turn it into a date separator row. */
    public ArrivedRecord(ArrivedRecord other) {
        this.id = other.id;
        this.time = other.time;
        this.title = other.title;
        this.content = other.content;
        this.sender = other.sender;
        this.receiver = other.receiver;
        this.attachmentUrl = other.attachmentUrl;
        this.sourceName = other.sourceName;
        this.doorName = other.doorName;
        this.visitor = other.visitor;
        this.room = other.room;
        this.read = other.read;
        this.syncState = other.syncState;
        this.deleted = other.deleted;
    }

    /**
     * True for a row that only marks where the next server page starts (state 3); it holds no
     * data of its own until a page fills it.
     */
    public boolean isPlaceholder() {
        return syncState == 3;
    }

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

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public String getVisitor() {
        return visitor;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
