/*
 * Stores one door call as a serializable bean with two sets of accessors over the same fields, the
 * plain names and the column names of CallRecordDao. The column constructor maps callerId to
 * caller, callerName to deviceName and snapUrl to snapshot, and turns a null read flag into false;
 * answered and video have no column and stay false on a row it builds. getChanged and the copy
 * constructor both work from status, so a copy keeps the row kind of its source.
 */
package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * A door call of the apartment, stored in the "call_record" table by CallRecordDao. The status is the
 * row kind shared by the record lists: 1 synced, 7 date separator, 8 count header, 9 known locally
 * but not yet confirmed by a server page.
 */
public class CallRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String caller;
    private String deviceName;
    /**
     * Starts as "" but either constructor may replace it with null, so callers cannot rely on it
     * being non-null.
     */
    private String receiverId = "";
    private String receiverName = "";
    private Integer duration;
    /**
     * A boxed Long that starts at 0; if it is set to null, getCallDatetime throws
     * NullPointerException when it unboxes it.
     */
    private Long time = 0L;
    private String callType;
    private boolean read;
    /**
     * Nullable and kept as given, so a missing flag reads back as null, not false.
     */
    private String sessionId;
    private Boolean hasSnap;
    private String snapshot;
    /**
     * Nullable row kind; getChanged treats null as not changed.
     */
    private Integer status;
    private boolean answered;
    private boolean video;

    public CallRecord() {
    }

    /** Makes a copy of another record, for example to turn it into a date separator row. */
    public CallRecord(CallRecord other) {
        this.id = other.id;
        this.caller = other.caller;
        this.deviceName = other.deviceName;
        this.receiverId = other.receiverId;
        this.receiverName = other.receiverName;
        this.duration = other.duration;
        this.time = other.time;
        this.callType = other.callType;
        this.read = other.read;
        this.sessionId = other.sessionId;
        this.hasSnap = other.hasSnap;
        this.snapshot = other.snapshot;
        // Copies the row kind as well, so a copy stays a row of the same kind until the caller
        // sets a new status.
        this.status = other.status;
        this.answered = other.answered;
        this.video = other.video;
    }

    /** Builds a row as CallRecordDao reads it, with its columns in table order. */
    public CallRecord(long callId, String callerId, String callerName, String receiverId,
            String receiverName, Integer duration, long callDatetime, String callType,
            Boolean isRead, String sessionId, Boolean hasSnap, String snapUrl, Integer status) {
        this.id = callId;
        this.caller = callerId;
        this.deviceName = callerName;
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        this.duration = duration;
        // The long is autoboxed into the Long field, so a row built here never has a null time.
        this.time = callDatetime;
        this.callType = callType;
        setIsRead(isRead);
        this.sessionId = sessionId;
        this.hasSnap = hasSnap;
        this.snapshot = snapUrl;
        this.status = status;
    }

    /**
     * True for a placeholder row (status 3) that a server page has filled, so that the caller
     * counts it as new.
     */
    public boolean getChanged() {
        // Checks for null before unboxing; status 3 gives true, while 1 or null gives false.
        return status != null && status.intValue() == 3;
    }

    // Column accessors of CallRecordDao. Its NOT NULL text columns get "" for a missing value.

    public long getCallId() {
        return id;
    }

    public void setCallId(long value) {
        id = value;
    }

    public String getCallerId() {
        // A null caller reads as "" here but as null through getCaller, so after a trip through
        // the table the caller is "" rather than null.
        return caller == null ? "" : caller;
    }

    public void setCallerId(String value) {
        caller = value;
    }

    public String getCallerName() {
        // Same rule for the caller name, which is the deviceName field.
        return deviceName == null ? "" : deviceName;
    }

    public void setCallerName(String value) {
        deviceName = value;
    }

    public long getCallDatetime() {
        // Unboxes the Long time field.
        return time;
    }

    public void setCallDatetime(long value) {
        time = value;
    }

    public Boolean getIsRead() {
        return read;
    }

    /**
     * Null and false both store false.
     */
    public void setIsRead(Boolean value) {
        read = value != null && value;
    }

    public String getSnapUrl() {
        // Same field as getSnapshot.
        return snapshot;
    }

    public void setSnapUrl(String value) {
        snapshot = value;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * Returns the boxed value, which can be null after setTime(null), unlike getCallDatetime.
     */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Boolean getHasSnap() {
        return hasSnap;
    }

    public void setHasSnap(Boolean hasSnap) {
        this.hasSnap = hasSnap;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public boolean getAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
