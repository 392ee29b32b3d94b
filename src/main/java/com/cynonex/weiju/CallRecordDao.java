/*
 * Stores CallRecord objects in the SQLite table "call_record" through greenDAO's AbstractDao,
 * which invokes these overrides for inserts, updates and loads. The 15 columns keep one order
 * across Properties, createTable, bindValues and both readEntity methods: ordinal n is bound at
 * index n + 1 and read at offset + n. Values cross into SQLite as integers and text, with booleans
 * stored as 1 or 0 and absent wrapper values as NULL.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.CallRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "call_record".
*/
public class CallRecordDao extends AbstractDao<CallRecord, Long> {

    /**
     * createTable and dropTable write this name literally instead of using the constant, so a
     * rename must touch all three.
     */
    public static final String TABLENAME = "call_record";

    /**
     * Properties of entity CallRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Integer and Boolean properties map to nullable columns. The primitive properties and the
         * four caller and receiver Strings map to NOT NULL columns. callId, ordinal 0, is the only
         * primary key.
         */
        public final static Property callId = new Property(0, long.class, "callID", true, "CALL_ID");
        public final static Property callerId = new Property(1, String.class, "callerID", false, "CALLER_ID");
        public final static Property callerName = new Property(2, String.class, "callerName", false, "CALLER_NAME");
        public final static Property receiverId = new Property(3, String.class, "receiverID", false, "RECEIVER_ID");
        public final static Property receiverName = new Property(4, String.class, "receiverName", false, "RECEIVER_NAME");
        public final static Property duration = new Property(5, Integer.class, "duration", false, "DURATION");
        public final static Property callDatetime = new Property(6, long.class, "callDatetime", false, "CALL_DATETIME");
        public final static Property callType = new Property(7, String.class, "callType", false, "CALL_TYPE");
        public final static Property isRead = new Property(8, Boolean.class, "isRead", false, "IS_READ");
        public final static Property sessionId = new Property(9, String.class, "sessionID", false, "SESSION_ID");
        public final static Property hasSnap = new Property(10, Boolean.class, "hasSnap", false, "HAS_SNAP");
        public final static Property snapUrl = new Property(11, String.class, "snapUrl", false, "SNAP_URL");
        public final static Property status = new Property(12, Integer.class, "status", false, "STATUS");
        public final static Property answered = new Property(13, boolean.class, "answered", false, "ANSWERED");
        public final static Property video = new Property(14, boolean.class, "video", false, "VIDEO");
    };


    public CallRecordDao(DaoConfig config) {
        super(config);
    }
    
    public CallRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets a repeat call pass silently; without it, SQLite raises an error if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CALL_ID as INTEGER PRIMARY KEY is SQLite's rowid, the value updateKeyAfterInsert copies
        // back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'call_record' (" +
                "'CALL_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: callId
                "'CALLER_ID' TEXT NOT NULL ," + // 1: callerId
                "'CALLER_NAME' TEXT NOT NULL ," + // 2: callerName
                "'RECEIVER_ID' TEXT NOT NULL ," + // 3: receiverId
                "'RECEIVER_NAME' TEXT NOT NULL ," + // 4: receiverName
                "'DURATION' INTEGER," + // 5: duration
                "'CALL_DATETIME' INTEGER NOT NULL ," + // 6: callDatetime
                "'CALL_TYPE' TEXT," + // 7: callType
                "'IS_READ' INTEGER," + // 8: isRead
                "'SESSION_ID' TEXT," + // 9: sessionId
                "'HAS_SNAP' INTEGER," + // 10: hasSnap
                "'SNAP_URL' TEXT," + // 11: snapUrl
                "'STATUS' INTEGER," + // 12: status
                "'ANSWERED' INTEGER NOT NULL ," + // 13: answered
                "'VIDEO' INTEGER NOT NULL);"); // 14: video
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'call_record'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CallRecord entity) {
        // Resetting all parameters to NULL first means any nullable field skipped below is stored
        // as NULL, not as a value left from an earlier use of the statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCallId());
        // The four caller and receiver Strings are bound without a null check, so each must be
        // non-null, matching their NOT NULL columns.
        stmt.bindString(2, entity.getCallerId());
        stmt.bindString(3, entity.getCallerName());
        stmt.bindString(4, entity.getReceiverId());
        stmt.bindString(5, entity.getReceiverName());
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(6, duration);
        }
        // callDatetime is primitive and always written, 0 included. It sits between nullable
        // fields because binding follows column order, not nullability.
        stmt.bindLong(7, entity.getCallDatetime());
 
        String callType = entity.getCallType();
        if (callType != null) {
            stmt.bindString(8, callType);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // True is stored as 1 and false as 0, while a null Boolean leaves the column NULL.
            stmt.bindLong(9, isRead ? 1L: 0L);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(10, sessionId);
        }
 
        Boolean hasSnap = entity.getHasSnap();
        if (hasSnap != null) {
            stmt.bindLong(11, hasSnap ? 1L: 0L);
        }
 
        String snapUrl = entity.getSnapUrl();
        if (snapUrl != null) {
            stmt.bindString(12, snapUrl);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }
        // answered and video are always written as 1 or 0, unlike isRead and hasSnap, which may
        // stay NULL.
        stmt.bindLong(14, entity.getAnswered() ? 1L: 0L);
        stmt.bindLong(15, entity.isVideo() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor. With offset 2 the key is
        // read from column 2 and video from column 16.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CallRecord readEntity(Cursor cursor, int offset) {
        // The constructor takes ordinals 0 to 12, and answered and video follow through setters.
        // Nullable columns are tested with isNull first because getInt and getShort cannot return
        // null.
        CallRecord entity = new CallRecord(
            cursor.getLong(offset + 0), // callId
            cursor.getString(offset + 1), // callerId
            cursor.getString(offset + 2), // callerName
            cursor.getString(offset + 3), // receiverId
            cursor.getString(offset + 4), // receiverName
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // duration
            cursor.getLong(offset + 6), // callDatetime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // callType
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isRead
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sessionId
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // hasSnap
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // snapUrl
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // status
        );
        entity.setAnswered(cursor.getShort(offset + 13) != 0);
        entity.setVideo(cursor.getShort(offset + 14) != 0);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CallRecord entity, int offset) {
        // Refills an existing instance, key included, from the same column layout, keeping the
        // same null rules as the constructor path.
        entity.setCallId(cursor.getLong(offset + 0));
        entity.setCallerId(cursor.getString(offset + 1));
        entity.setCallerName(cursor.getString(offset + 2));
        entity.setReceiverId(cursor.getString(offset + 3));
        entity.setReceiverName(cursor.getString(offset + 4));
        entity.setDuration(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCallDatetime(cursor.getLong(offset + 6));
        entity.setCallType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsRead(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setSessionId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setHasSnap(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setSnapUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setAnswered(cursor.getShort(offset + 13) != 0);
        entity.setVideo(cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CallRecord entity, long rowId) {
        // rowId equals CALL_ID because that column is the rowid, so the entity's key matches the
        // stored row after insert.
        entity.setCallId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CallRecord entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getCallId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks CallRecord objects as changeable after creation, as
        // updateKeyAfterInsert and the in-place readEntity require.
        return true;
    }
    
}
