/*
 * Maps ShowWindow objects to rows of the SQLite table show_window_list through greenDAO's
 * AbstractDao, keyed by the long SHOW_WINDOW_ID. createTable and dropTable manage the table, and
 * bindValues fills insert and update statements. readKey and the two readEntity methods rebuild
 * objects from cursor rows. Every method relies on the seven columns keeping the ordinal order
 * given in Properties.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.ShowWindow;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ShowWindowDao extends AbstractDao<ShowWindow, Long> {

    public static final String TABLENAME = "show_window_list";

    /**
     * Properties of entity ShowWindow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property showWindowId = new Property(0, long.class, "showWindowId", true, "SHOW_WINDOW_ID");
        public final static Property showWindowPicUrl = new Property(1, String.class, "showWindowPicUrl", false, "SHOW_WINDOW_PIC_URL");
        public final static Property showWindowPicLocal = new Property(2, String.class, "showWindowPicLocal", false, "SHOW_WINDOW_PIC_LOCAL");
        public final static Property showWindowActionUrl = new Property(3, String.class, "showWindowActionUrl", false, "SHOW_WINDOW_ACTION_URL");
        public final static Property showWindowKeepTime = new Property(4, Integer.class, "showWindowKeepTime", false, "SHOW_WINDOW_KEEP_TIME");
        public final static Property type = new Property(5, int.class, "type", false, "TYPE");
        /**
         * The Java field order is stored in the column SORT_ORDER, so raw queries must use that
         * column name, available from Properties.order, rather than the field name.
         */
        public final static Property order = new Property(6, int.class, "order", false, "SORT_ORDER");
    };


    public ShowWindowDao(DaoConfig config) {
        super(config);
    }
    
    public ShowWindowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so an existing table is left untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'show_window_list' (" + //
                "'SHOW_WINDOW_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: showWindowId
                "'SHOW_WINDOW_PIC_URL' TEXT NOT NULL ," + // 1: showWindowPicUrl
                "'SHOW_WINDOW_PIC_LOCAL' TEXT," + // 2: showWindowPicLocal
                "'SHOW_WINDOW_ACTION_URL' TEXT," + // 3: showWindowActionUrl
                "'SHOW_WINDOW_KEEP_TIME' INTEGER," + // 4: showWindowKeepTime
                "'TYPE' INTEGER NOT NULL ," + // 5: type
                "'SORT_ORDER' INTEGER NOT NULL);"); // 6: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'show_window_list'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ShowWindow entity) {
        // Clearing first makes every skipped nullable parameter SQL NULL, even on a reused
        // statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getShowWindowId());
        // The picture URL, like type and order below, is bound without a null check to match its
        // NOT NULL column.
        stmt.bindString(2, entity.getShowWindowPicUrl());
 
        String showWindowPicLocal = entity.getShowWindowPicLocal();
        if (showWindowPicLocal != null) {
            stmt.bindString(3, showWindowPicLocal);
        }
 
        String showWindowActionUrl = entity.getShowWindowActionUrl();
        if (showWindowActionUrl != null) {
            stmt.bindString(4, showWindowActionUrl);
        }
 
        Integer showWindowKeepTime = entity.getShowWindowKeepTime();
        if (showWindowKeepTime != null) {
            // The nullable Integer is unboxed and widened to long for bindLong; a null keep time
            // leaves the parameter NULL.
            stmt.bindLong(5, showWindowKeepTime);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getOrder());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ShowWindow readEntity(Cursor cursor, int offset) {
        // Reads columns starting at offset. The keep time stays null when its column is NULL
        // instead of becoming 0, and type and order, which the constructor does not take, are set
        // afterwards.
        ShowWindow entity = new ShowWindow( //
            cursor.getLong(offset + 0), // showWindowId
            cursor.getString(offset + 1), // showWindowPicUrl
            cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2), // showWindowPicLocal
            cursor.isNull(offset + 3) ? null: cursor.getString(offset + 3), // showWindowActionUrl
            cursor.isNull(offset + 4) ? null: cursor.getInt(offset + 4) // showWindowKeepTime
        );
        entity.setType(cursor.getInt(offset + 5));
        entity.setOrder(cursor.getInt(offset + 6));
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShowWindow entity, int offset) {
        // Overwrites every field of the given object, key included, using the same decoding as the
        // other readEntity.
        entity.setShowWindowId(cursor.getLong(offset + 0));
        entity.setShowWindowPicUrl(cursor.getString(offset + 1));
        entity.setShowWindowPicLocal(cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2));
        entity.setShowWindowActionUrl(cursor.isNull(offset + 3) ? null: cursor.getString(offset + 3));
        entity.setShowWindowKeepTime(cursor.isNull(offset + 4) ? null: cursor.getInt(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setOrder(cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ShowWindow entity, long rowId) {
        // SHOW_WINDOW_ID is an INTEGER PRIMARY KEY and therefore the SQLite rowid; an insert that
        // yields row 7 sets showWindowId to 7 and returns 7.
        entity.setShowWindowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ShowWindow entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed.
        if(entity != null) {
            return entity.getShowWindowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
