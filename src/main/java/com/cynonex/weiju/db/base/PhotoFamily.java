package com.cynonex.weiju.db.base;

/**
 * A post of the family album, stored in the "photo_family" table by PhotoFamilyRecordDao.
 */
public class PhotoFamily extends PhotoRecord {

    public PhotoFamily() {
    }

    /** Builds a row as PhotoFamilyRecordDao reads it, with its columns in table order. */
    public PhotoFamily(Long recordId, long remoteId, String groupId, long submitTime, String place,
            String description, int supports, int resCount, int isPrivate, String accountJson,
            String resListJson, String accountKey, boolean isLike, Integer status) {
        super(recordId, remoteId, groupId, submitTime, place, description, supports, resCount, isPrivate,
                accountJson, resListJson, accountKey, isLike, status);
    }
}
