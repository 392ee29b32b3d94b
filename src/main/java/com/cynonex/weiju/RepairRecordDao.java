/*
 * Maps RepairRecord objects to and from rows of the repair_record SQLite table for greenDAO's
 * AbstractDao, which calls these hooks when it inserts, updates and loads rows. Each column is
 * tied to one index in four places: its ordinal in Properties, its position in the CREATE TABLE
 * statement, its cursor offset in readEntity, and that ordinal plus one as its parameter in
 * bindValues. A column that is added or moved must therefore change in all four places together.
 * Fields with primitive types are NOT NULL columns and are always bound. Boxed and String fields
 * are nullable and are bound only when they are set. createTable must have run before the DAO
 * reads or writes.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.RepairRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "repair_record".
*/
public class RepairRecordDao extends AbstractDao<RepairRecord, Long> {

    /**
     * The same name appears as a literal in the CREATE and DROP statements below, so all three
     * must be changed together.
     */
    public static final String TABLENAME = "repair_record";

    /**
     * Properties of entity RepairRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only property whose fourth argument, the primary-key flag, is true. It
         * is a primitive long, which readKey and getKey box into the DAO's Long key type.
         */
        public final static Property repairId = new Property(0, long.class, "repairId", true, "REPAIR_ID");
        public final static Property type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property typeName = new Property(2, String.class, "typeName", false, "TYPE_NAME");
        public final static Property description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property address = new Property(4, String.class, "address", false, "ADDRESS");
        public final static Property phone = new Property(5, String.class, "phone", false, "PHONE");
        /**
         * Boxed Integer, unlike type above, so the STATUS column is nullable and a null here is
         * stored and read back as SQL NULL rather than 0.
         */
        public final static Property status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property state = new Property(7, Integer.class, "state", false, "STATE");
        public final static Property itemType = new Property(8, Integer.class, "itemType", false, "ITEM_TYPE");
        public final static Property submitTime = new Property(9, Long.class, "submitTime", false, "SUBMIT_TIME");
        public final static Property acceptTime = new Property(10, Long.class, "acceptTime", false, "ACCEPT_TIME");
        public final static Property doneTime = new Property(11, Long.class, "doneTime", false, "DONE_TIME");
        /**
         * Primitive long again, so UPDATE_TIME is NOT NULL, is always bound, and is read back
         * without a null check.
         */
        public final static Property updateTime = new Property(12, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property evalStar = new Property(13, int.class, "evalStar", false, "EVAL_STAR");
        public final static Property evalText = new Property(14, String.class, "evalText", false, "EVAL_TEXT");
        public final static Property evaluateState = new Property(15, Integer.class, "evaluateState", false, "EVALUATE_STATE");
        public final static Property repairResult = new Property(16, String.class, "repairResult", false, "REPAIR_RESULT");
        public final static Property descImage0 = new Property(17, String.class, "descImage0", false, "DESC_IMAGE0");
        public final static Property descImage1 = new Property(18, String.class, "descImage1", false, "DESC_IMAGE1");
        public final static Property descImage2 = new Property(19, String.class, "descImage2", false, "DESC_IMAGE2");
        public final static Property descImage3 = new Property(20, String.class, "descImage3", false, "DESC_IMAGE3");
        public final static Property resultImage1 = new Property(21, String.class, "resultImage1", false, "RESULT_IMAGE1");
        public final static Property resultImage2 = new Property(22, String.class, "resultImage2", false, "RESULT_IMAGE2");
        public final static Property resultImage3 = new Property(23, String.class, "resultImage3", false, "RESULT_IMAGE3");
        public final static Property resultImage4 = new Property(24, String.class, "resultImage4", false, "RESULT_IMAGE4");
        public final static Property workerId = new Property(25, String.class, "workerId", false, "WORKER_ID");
        public final static Property workerName = new Property(26, String.class, "workerName", false, "WORKER_NAME");
        public final static Property workerPhone = new Property(27, String.class, "workerPhone", false, "WORKER_PHONE");
        public final static Property workerAvatar = new Property(28, String.class, "workerAvatar", false, "WORKER_AVATAR");
        public final static Property detail = new Property(29, String.class, "detail", false, "DETAIL");
        public final static Property tag = new Property(30, String.class, "tag", false, "TAG");
        public final static Property date = new Property(31, String.class, "date", false, "DATE");
        public final static Property title = new Property(32, String.class, "title", false, "TITLE");
        public final static Property detailId = new Property(33, long.class, "detailId", false, "DETAIL_ID");
        public final static Property subDepartmentId = new Property(34, long.class, "subDepartmentId", false, "SUB_DEPARTMENT_ID");
        public final static Property subDepartmentName = new Property(35, String.class, "subDepartmentName", false, "SUB_DEPARTMENT_NAME");
        public final static Property companyId = new Property(36, long.class, "companyId", false, "COMPANY_ID");
        public final static Property minTime = new Property(37, long.class, "minTime", false, "MIN_TIME");
        public final static Property maxTime = new Property(38, long.class, "maxTime", false, "MAX_TIME");
        public final static Property efficiencyTime = new Property(39, long.class, "efficiencyTime", false, "EFFICIENCY_TIME");
        public final static Property evaluationId = new Property(40, long.class, "evaluationId", false, "EVALUATION_ID");
        public final static Property commentId = new Property(41, long.class, "commentId", false, "COMMENT_ID");
        public final static Property commentContent = new Property(42, String.class, "commentContent", false, "COMMENT_CONTENT");
        public final static Property commenter = new Property(43, String.class, "commenter", false, "COMMENTER");
        public final static Property commentTime = new Property(44, String.class, "commentTime", false, "COMMENT_TIME");
        public final static Property commenterUrl = new Property(45, String.class, "commenterUrl", false, "COMMENTER_URL");
        public final static Property imageUrl = new Property(46, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property thumbnailUrl = new Property(47, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property audioName = new Property(48, String.class, "audioName", false, "AUDIO_NAME");
        /**
         * Ordinal 49 is the last of 50 properties, so bindValues uses parameters 1 to 50 and
         * readEntity uses offsets 0 to 49.
         */
        public final static Property videoName = new Property(49, String.class, "videoName", false, "VIDEO_NAME");
    };


    public RepairRecordDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant that also hands the owning DaoSession on to AbstractDao, alongside the
     * configuration.
     */
    public RepairRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists. With false, SQLite reports an error in that case, and
        // execSQL surfaces it as an exception.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order, as the trailing comments show. REPAIR_ID, declared
        // INTEGER PRIMARY KEY, is SQLite's alias for the rowid. NOT NULL appears on exactly the
        // columns whose properties have primitive types.
        db.execSQL("CREATE TABLE " + constraint + "'repair_record' (" + //
                "'REPAIR_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: repairId
                "'TYPE' INTEGER NOT NULL ," + // 1: type
                "'TYPE_NAME' TEXT," + // 2: typeName
                "'DESCRIPTION' TEXT," + // 3: description
                "'ADDRESS' TEXT," + // 4: address
                "'PHONE' TEXT," + // 5: phone
                "'STATUS' INTEGER," + // 6: status
                "'STATE' INTEGER," + // 7: state
                "'ITEM_TYPE' INTEGER," + // 8: itemType
                "'SUBMIT_TIME' INTEGER," + // 9: submitTime
                "'ACCEPT_TIME' INTEGER," + // 10: acceptTime
                "'DONE_TIME' INTEGER," + // 11: doneTime
                "'UPDATE_TIME' INTEGER NOT NULL ," + // 12: updateTime
                "'EVAL_STAR' INTEGER NOT NULL ," + // 13: evalStar
                "'EVAL_TEXT' TEXT," + // 14: evalText
                "'EVALUATE_STATE' INTEGER," + // 15: evaluateState
                "'REPAIR_RESULT' TEXT," + // 16: repairResult
                "'DESC_IMAGE0' TEXT," + // 17: descImage0
                "'DESC_IMAGE1' TEXT," + // 18: descImage1
                "'DESC_IMAGE2' TEXT," + // 19: descImage2
                "'DESC_IMAGE3' TEXT," + // 20: descImage3
                "'RESULT_IMAGE1' TEXT," + // 21: resultImage1
                "'RESULT_IMAGE2' TEXT," + // 22: resultImage2
                "'RESULT_IMAGE3' TEXT," + // 23: resultImage3
                "'RESULT_IMAGE4' TEXT," + // 24: resultImage4
                "'WORKER_ID' TEXT," + // 25: workerId
                "'WORKER_NAME' TEXT," + // 26: workerName
                "'WORKER_PHONE' TEXT," + // 27: workerPhone
                "'WORKER_AVATAR' TEXT," + // 28: workerAvatar
                "'DETAIL' TEXT," + // 29: detail
                "'TAG' TEXT," + // 30: tag
                "'DATE' TEXT," + // 31: date
                "'TITLE' TEXT," + // 32: title
                "'DETAIL_ID' INTEGER NOT NULL ," + // 33: detailId
                "'SUB_DEPARTMENT_ID' INTEGER NOT NULL ," + // 34: subDepartmentId
                "'SUB_DEPARTMENT_NAME' TEXT," + // 35: subDepartmentName
                "'COMPANY_ID' INTEGER NOT NULL ," + // 36: companyId
                "'MIN_TIME' INTEGER NOT NULL ," + // 37: minTime
                "'MAX_TIME' INTEGER NOT NULL ," + // 38: maxTime
                "'EFFICIENCY_TIME' INTEGER NOT NULL ," + // 39: efficiencyTime
                "'EVALUATION_ID' INTEGER NOT NULL ," + // 40: evaluationId
                "'COMMENT_ID' INTEGER NOT NULL ," + // 41: commentId
                "'COMMENT_CONTENT' TEXT," + // 42: commentContent
                "'COMMENTER' TEXT," + // 43: commenter
                "'COMMENT_TIME' TEXT," + // 44: commentTime
                "'COMMENTER_URL' TEXT," + // 45: commenterUrl
                "'IMAGE_URL' TEXT," + // 46: imageUrl
                "'THUMBNAIL_URL' TEXT," + // 47: thumbnailUrl
                "'AUDIO_NAME' TEXT," + // 48: audioName
                "'VIDEO_NAME' TEXT);"); // 49: videoName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of raising
        // an error. When the table does exist, all stored records are deleted along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'repair_record'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RepairRecord entity) {
        // The statement may be reused for several entities, so earlier bindings are cleared first.
        // Null fields are skipped below, so without this step a null field would keep the previous
        // entity's value instead of becoming NULL.
        stmt.clearBindings();
        // Parameters count from 1, so each parameter is the property ordinal plus one; repairId,
        // at ordinal 0, goes to parameter 1. The key is bound on every call, so an insert stores
        // the entity's own repairId.
        stmt.bindLong(1, entity.getRepairId());
        stmt.bindLong(2, entity.getType());

        // Each nullable field follows the same pattern: read it once and bind it only if it is
        // non-null. An unbound parameter is treated by SQLite as NULL.
        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(3, typeName);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }

        // Integer values are widened for bindLong; for example, status 3 at ordinal 6 is bound as
        // 3L to parameter 7.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(8, state);
        }

        Integer itemType = entity.getItemType();
        if (itemType != null) {
            stmt.bindLong(9, itemType);
        }

        // All three time fields here are boxed Longs, so each of them can be stored as NULL when
        // it is unset.
        Long submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindLong(10, submitTime);
        }

        Long acceptTime = entity.getAcceptTime();
        if (acceptTime != null) {
            stmt.bindLong(11, acceptTime);
        }

        Long doneTime = entity.getDoneTime();
        if (doneTime != null) {
            stmt.bindLong(12, doneTime);
        }
        // updateTime and evalStar are primitives and are bound unconditionally to parameters 13
        // and 14, which match their NOT NULL columns at ordinals 12 and 13.
        stmt.bindLong(13, entity.getUpdateTime());
        stmt.bindLong(14, entity.getEvalStar());

        String evalText = entity.getEvalText();
        if (evalText != null) {
            stmt.bindString(15, evalText);
        }

        Integer evaluateState = entity.getEvaluateState();
        if (evaluateState != null) {
            stmt.bindLong(16, evaluateState);
        }

        String repairResult = entity.getRepairResult();
        if (repairResult != null) {
            stmt.bindString(17, repairResult);
        }

        String descImage0 = entity.getDescImage0();
        if (descImage0 != null) {
            stmt.bindString(18, descImage0);
        }

        String descImage1 = entity.getDescImage1();
        if (descImage1 != null) {
            stmt.bindString(19, descImage1);
        }

        String descImage2 = entity.getDescImage2();
        if (descImage2 != null) {
            stmt.bindString(20, descImage2);
        }

        String descImage3 = entity.getDescImage3();
        if (descImage3 != null) {
            stmt.bindString(21, descImage3);
        }

        String resultImage1 = entity.getResultImage1();
        if (resultImage1 != null) {
            stmt.bindString(22, resultImage1);
        }

        String resultImage2 = entity.getResultImage2();
        if (resultImage2 != null) {
            stmt.bindString(23, resultImage2);
        }

        String resultImage3 = entity.getResultImage3();
        if (resultImage3 != null) {
            stmt.bindString(24, resultImage3);
        }

        String resultImage4 = entity.getResultImage4();
        if (resultImage4 != null) {
            stmt.bindString(25, resultImage4);
        }

        String workerId = entity.getWorkerId();
        if (workerId != null) {
            stmt.bindString(26, workerId);
        }

        String workerName = entity.getWorkerName();
        if (workerName != null) {
            stmt.bindString(27, workerName);
        }

        String workerPhone = entity.getWorkerPhone();
        if (workerPhone != null) {
            stmt.bindString(28, workerPhone);
        }

        String workerAvatar = entity.getWorkerAvatar();
        if (workerAvatar != null) {
            stmt.bindString(29, workerAvatar);
        }

        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(30, detail);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(31, tag);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(32, date);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(33, title);
        }
        // detailId and subDepartmentId, at ordinals 33 and 34, are primitives bound on every call.
        // They sit between nullable strings, so the parameter numbers must follow the ordinals
        // rather than the order of the source.
        stmt.bindLong(34, entity.getDetailId());
        stmt.bindLong(35, entity.getSubDepartmentId());

        String subDepartmentName = entity.getSubDepartmentName();
        if (subDepartmentName != null) {
            stmt.bindString(36, subDepartmentName);
        }
        // Six primitive longs in a row: ordinals 36 to 41 are bound to parameters 37 to 42,
        // matching the run of NOT NULL columns in createTable.
        stmt.bindLong(37, entity.getCompanyId());
        stmt.bindLong(38, entity.getMinTime());
        stmt.bindLong(39, entity.getMaxTime());
        stmt.bindLong(40, entity.getEfficiencyTime());
        stmt.bindLong(41, entity.getEvaluationId());
        stmt.bindLong(42, entity.getCommentId());

        String commentContent = entity.getCommentContent();
        if (commentContent != null) {
            stmt.bindString(43, commentContent);
        }

        String commenter = entity.getCommenter();
        if (commenter != null) {
            stmt.bindString(44, commenter);
        }

        String commentTime = entity.getCommentTime();
        if (commentTime != null) {
            stmt.bindString(45, commentTime);
        }

        String commenterUrl = entity.getCommenterUrl();
        if (commenterUrl != null) {
            stmt.bindString(46, commenterUrl);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(47, imageUrl);
        }

        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(48, thumbnailUrl);
        }

        String audioName = entity.getAudioName();
        if (audioName != null) {
            stmt.bindString(49, audioName);
        }

        // Last parameter, 50. A property added after videoName would need parameter 51 here,
        // offset 50 in readEntity, and a column at the end of createTable.
        String videoName = entity.getVideoName();
        if (videoName != null) {
            stmt.bindString(50, videoName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is in the first of this table's columns. offset is the cursor column where those
        // columns begin, and it is nonzero when the cursor holds other columns in front of them.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RepairRecord readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the overload below, so both read paths
        // share a single column mapping.
        RepairRecord entity = new RepairRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RepairRecord entity, int offset) {
        // Each field is read from cursor column offset plus its ordinal; for example, with offset
        // 3, typeName (ordinal 2) comes from column 5.
        entity.setRepairId(cursor.getLong(offset + 0));
        // Primitive columns are read without an isNull check, which relies on their NOT NULL
        // declaration in createTable.
        entity.setType(cursor.getInt(offset + 1));
        // Nullable columns are tested with isNull first, so SQL NULL comes back as Java null
        // instead of a default value.
        entity.setTypeName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // For Integer and Long fields, this check keeps an unset STATUS distinct from a stored 0.
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setItemType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSubmitTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setAcceptTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setDoneTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setUpdateTime(cursor.getLong(offset + 12));
        entity.setEvalStar(cursor.getInt(offset + 13));
        entity.setEvalText(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEvaluateState(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setRepairResult(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDescImage0(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDescImage1(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDescImage2(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDescImage3(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setResultImage1(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setResultImage2(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setResultImage3(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setResultImage4(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setWorkerId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setWorkerName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setWorkerPhone(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setWorkerAvatar(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setDetail(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setTag(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setDate(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setTitle(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        // The run of primitive longs at offsets 33, 34 and 36 to 41 is read directly, matching
        // their unconditional binding.
        entity.setDetailId(cursor.getLong(offset + 33));
        entity.setSubDepartmentId(cursor.getLong(offset + 34));
        entity.setSubDepartmentName(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setCompanyId(cursor.getLong(offset + 36));
        entity.setMinTime(cursor.getLong(offset + 37));
        entity.setMaxTime(cursor.getLong(offset + 38));
        entity.setEfficiencyTime(cursor.getLong(offset + 39));
        entity.setEvaluationId(cursor.getLong(offset + 40));
        entity.setCommentId(cursor.getLong(offset + 41));
        entity.setCommentContent(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setCommenter(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setCommentTime(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setCommenterUrl(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setImageUrl(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setThumbnailUrl(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setAudioName(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        // Offset 49 is the last column. readEntity must cover the same 50 columns that bindValues
        // writes, or a field would be lost when a record is saved and loaded again.
        entity.setVideoName(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RepairRecord entity, long rowId) {
        // Writes the new row id back into repairId. REPAIR_ID is the rowid alias and was bound
        // from repairId, so this is the value the entity already held; for example, 42 stays 42.
        entity.setRepairId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RepairRecord entity) {
        // A null entity yields a null key instead of throwing. Otherwise repairId is boxed, so a
        // non-null entity never has a null key, even before it is inserted.
        if(entity != null) {
            return entity.getRepairId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that a RepairRecord's key can be set, which is what lets
        // updateKeyAfterInsert be applied after inserts.
        return true;
    }
    
}
