/*
 * Stores Invitation objects in the SQLite table "invitation_list" via greenDAO's AbstractDao. Its
 * six columns keep one order throughout: ordinal n is bound at index n + 1 and read at offset + n.
 * The whole row fits the entity's constructor, so readEntity calls no setters after it.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.Invitation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "invitation_list".
*/
public class InvitationDao extends AbstractDao<Invitation, Long> {

    /**
     * The SQL below repeats this name literally, so a rename has to change it there as well.
     */
    public static final String TABLENAME = "invitation_list";

    /**
     * Properties of entity Invitation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * invitationId, generateTime and expiredTime are primitive longs on NOT NULL columns,
         * while audioUrl, isValid and status may be null.
         */
        public final static Property invitationId = new Property(0, long.class, "invitationID", true, "INVITATION_ID");
        public final static Property generateTime = new Property(1, long.class, "generateTime", false, "GENERATE_TIME");
        public final static Property expiredTime = new Property(2, long.class, "expiredTime", false, "EXPIRED_TIME");
        public final static Property audioUrl = new Property(3, String.class, "audioUrl", false, "AUDIO_URL");
        public final static Property isValid = new Property(4, Boolean.class, "isValid", false, "IS_VALID");
        public final static Property status = new Property(5, Integer.class, "status", false, "STATUS");
    };


    public InvitationDao(DaoConfig config) {
        super(config);
    }
    
    public InvitationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INVITATION_ID as INTEGER PRIMARY KEY is SQLite's rowid, which updateKeyAfterInsert
        // copies back.
        db.execSQL("CREATE TABLE " + constraint + "'invitation_list' (" +
                "'INVITATION_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: invitationId
                "'GENERATE_TIME' INTEGER NOT NULL ," + // 1: generateTime
                "'EXPIRED_TIME' INTEGER NOT NULL ," + // 2: expiredTime
                "'AUDIO_URL' TEXT," + // 3: audioUrl
                "'IS_VALID' INTEGER," + // 4: isValid
                "'STATUS' INTEGER);"); // 5: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'invitation_list'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Invitation entity) {
        // Clearing first leaves every skipped nullable field as NULL instead of a value from an
        // earlier binding.
        stmt.clearBindings();
        // The three long fields are always bound, so an unset one is stored as 0, and the key is
        // used as given rather than chosen by SQLite.
        stmt.bindLong(1, entity.getInvitationId());
        stmt.bindLong(2, entity.getGenerateTime());
        stmt.bindLong(3, entity.getExpiredTime());
 
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(4, audioUrl);
        }
 
        Boolean isValid = entity.getIsValid();
        if (isValid != null) {
            // Stored as 1 or 0; a null isValid leaves the column NULL.
            stmt.bindLong(5, isValid ? 1L: 0L);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 4 the key is read from column 4 and status from column 9.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Invitation readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, since getShort and getInt cannot return
        // null; this keeps absent values null.
        Invitation entity = new Invitation(
            cursor.getLong(offset + 0), // invitationId
            cursor.getLong(offset + 1), // generateTime
            cursor.getLong(offset + 2), // expiredTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // audioUrl
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isValid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Invitation entity, int offset) {
        // Refills an existing instance, key included, with the same column positions and null
        // rules.
        entity.setInvitationId(cursor.getLong(offset + 0));
        entity.setGenerateTime(cursor.getLong(offset + 1));
        entity.setExpiredTime(cursor.getLong(offset + 2));
        entity.setAudioUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsValid(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Invitation entity, long rowId) {
        // rowId equals INVITATION_ID because that column is the rowid.
        entity.setInvitationId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Invitation entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getInvitationId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Invitation objects as changeable, as updateKeyAfterInsert and the
        // setter-based readEntity need.
        return true;
    }
    
}
