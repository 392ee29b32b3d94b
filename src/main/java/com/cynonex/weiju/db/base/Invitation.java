/*
 * Holds one visitor invitation as a serializable bean with a no-argument constructor, a column
 * constructor for InvitationDao and one getter and setter per field, with no conversion or checks
 * between them.
 */
package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * A visitor invitation (a sound-wave key a visitor plays at the door station), stored in the
 * "invitation_list" table by InvitationDao.
 */
public class Invitation implements Serializable {

    private static final long serialVersionUID = 1L;

    private long invitationId;
    private long generateTime;
    /**
     * Stored as given; nothing here checks that it is later than generateTime or compares it with
     * the current time.
     */
    private long expiredTime;
    private String audioUrl;
    /**
     * Nullable and returned as stored, so unboxing getIsValid() in a condition throws
     * NullPointerException when the value is null.
     */
    private Boolean isValid;
    private Integer status;

    public Invitation() {
    }

    /** Builds a row as InvitationDao reads it, with its columns in table order. */
    public Invitation(long invitationId, long generateTime, long expiredTime, String audioUrl,
            Boolean isValid, Integer status) {
        // Assigns each argument directly, so unlike the column constructors of CallRecord and
        // Bulletin, which turn a null read flag into false, a null isValid or status stays null.
        this.invitationId = invitationId;
        this.generateTime = generateTime;
        this.expiredTime = expiredTime;
        this.audioUrl = audioUrl;
        this.isValid = isValid;
        this.status = status;
    }

    public long getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(long invitationId) {
        this.invitationId = invitationId;
    }

    public long getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(long generateTime) {
        this.generateTime = generateTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public Boolean getIsValid() {
        return isValid;
    }

    public void setIsValid(Boolean isValid) {
        this.isValid = isValid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
