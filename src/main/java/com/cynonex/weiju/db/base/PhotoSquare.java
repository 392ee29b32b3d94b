package com.cynonex.weiju.db.base;

/**
 * A post of the photo square, stored in the "photo_square" table by PhotoSquareRecordDao. It also
 * keeps whether the account joined the post's group and how many members the group has.
 */
public class PhotoSquare extends PhotoRecord {

    private boolean joined;
    private int memberCount;

    public PhotoSquare() {
    }

    /** Builds a row as PhotoSquareRecordDao reads it, with its columns in table order. */
    public PhotoSquare(Long recordId, long remoteId, String groupId, long submitTime, String place,
            String description, int supports, int resCount, int isPrivate, String accountJson,
            String resListJson, String accountKey, boolean isLike, Integer status) {
        super(recordId, remoteId, groupId, submitTime, place, description, supports, resCount, isPrivate,
                accountJson, resListJson, accountKey, isLike, status);
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
}
