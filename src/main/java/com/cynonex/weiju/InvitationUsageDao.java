/*
 * Stores InvitationUsage objects in the SQLite table "invitation_usage" via greenDAO's
 * AbstractDao. The nine columns keep one order across Properties, createTable, bindValues and both
 * readEntity methods, with ordinal n bound at index n + 1 and read at offset + n. Each row carries
 * an INVITATION_ID number next to its own USAGE_ID key. The SQL declares no FOREIGN KEY, so SQLite
 * does not check that number against any other table.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.InvitationUsage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "invitation_usage".
*/
public class InvitationUsageDao extends AbstractDao<InvitationUsage, Long> {

    /**
     * createTable and dropTable spell this name out literally, so a rename has to change them too.
     */
    public static final String TABLENAME = "invitation_usage";

    /**
     * Properties of entity InvitationUsage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * usageId, invitationId, usageDatetime, accessDvp and synced map to NOT NULL columns;
         * picThumbUrl, picUrl, isOpened and status may be null. Only usageId is flagged as primary
         * key, and invitationId is an ordinary column here.
         */
        public final static Property usageId = new Property(0, long.class, "usageID", true, "USAGE_ID");
        public final static Property invitationId = new Property(1, long.class, "invitationID", false, "INVITATION_ID");
        public final static Property usageDatetime = new Property(2, long.class, "usageDatetime", false, "USAGE_DATETIME");
        public final static Property accessDvp = new Property(3, String.class, "accessDvp", false, "ACCESS_DVP");
        public final static Property picThumbUrl = new Property(4, String.class, "picThumbUrl", false, "PIC_THUMB_URL");
        public final static Property picUrl = new Property(5, String.class, "picUrl", false, "PIC_URL");
        public final static Property isOpened = new Property(6, Boolean.class, "isOpened", false, "IS_OPENED");
        public final static Property status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property synced = new Property(8, boolean.class, "synced", false, "SYNCED");
    };


    public InvitationUsageDao(DaoConfig config) {
        super(config);
    }
    
    public InvitationUsageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USAGE_ID as INTEGER PRIMARY KEY is SQLite's rowid, the value updateKeyAfterInsert writes
        // back.
        db.execSQL("CREATE TABLE " + constraint + "'invitation_usage' (" +
                "'USAGE_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: usageId
                "'INVITATION_ID' INTEGER NOT NULL ," + // 1: invitationId
                "'USAGE_DATETIME' INTEGER NOT NULL ," + // 2: usageDatetime
                "'ACCESS_DVP' TEXT NOT NULL ," + // 3: accessDvp
                "'PIC_THUMB_URL' TEXT," + // 4: picThumbUrl
                "'PIC_URL' TEXT," + // 5: picUrl
                "'IS_OPENED' INTEGER," + // 6: isOpened
                "'STATUS' INTEGER," + // 7: status
                "'SYNCED' INTEGER NOT NULL);"); // 8: synced
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'invitation_usage'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, InvitationUsage entity) {
        // Clearing first makes every nullable field skipped below land as NULL, not as a value
        // left from an earlier use of the statement.
        stmt.clearBindings();
        // The key is always bound, so the row takes the entity's id and a duplicate makes a plain
        // insert fail.
        stmt.bindLong(1, entity.getUsageId());
        stmt.bindLong(2, entity.getInvitationId());
        stmt.bindLong(3, entity.getUsageDatetime());
        // accessDvp is bound without a null check, so it must be non-null, as its NOT NULL column
        // also demands.
        stmt.bindString(4, entity.getAccessDvp());
 
        String picThumbUrl = entity.getPicThumbUrl();
        if (picThumbUrl != null) {
            stmt.bindString(5, picThumbUrl);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(6, picUrl);
        }
 
        Boolean isOpened = entity.getIsOpened();
        if (isOpened != null) {
            // Stored as 1 or 0; a null isOpened leaves the column NULL.
            stmt.bindLong(7, isOpened ? 1L: 0L);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
        // synced is a plain boolean and is always written as 1 or 0.
        stmt.bindLong(9, entity.isSynced() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 1 the key comes from column 1 and synced from column 9.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InvitationUsage readEntity(Cursor cursor, int offset) {
        // The constructor takes ordinals 0 to 7 and synced follows through its setter. Nullable
        // columns are tested with isNull because getShort and getInt cannot return null.
        InvitationUsage entity = new InvitationUsage(
            cursor.getLong(offset + 0), // usageId
            cursor.getLong(offset + 1), // invitationId
            cursor.getLong(offset + 2), // usageDatetime
            cursor.getString(offset + 3), // accessDvp
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // picThumbUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // picUrl
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isOpened
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // status
        );
        entity.setSynced(cursor.getShort(offset + 8) != 0);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InvitationUsage entity, int offset) {
        // Refills an existing instance, key included, using the same positions and null rules as
        // the constructor path.
        entity.setUsageId(cursor.getLong(offset + 0));
        entity.setInvitationId(cursor.getLong(offset + 1));
        entity.setUsageDatetime(cursor.getLong(offset + 2));
        entity.setAccessDvp(cursor.getString(offset + 3));
        entity.setPicThumbUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPicUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsOpened(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSynced(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(InvitationUsage entity, long rowId) {
        // rowId equals USAGE_ID because that column is the rowid, so the entity's key matches the
        // inserted row.
        entity.setUsageId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InvitationUsage entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getUsageId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks InvitationUsage objects as changeable after creation, which
        // updateKeyAfterInsert and the in-place readEntity rely on.
        return true;
    }
    
}
