/*
 * Maps MonitorDevice objects to rows of the SQLite table monitor_list through greenDAO's
 * AbstractDao, keyed by the long MONITOR_ID. The static createTable and dropTable build and remove
 * the table. AbstractDao calls bindValues to fill insert and update statements, and calls readKey
 * and the two readEntity methods to turn cursor rows back into objects. All of these rely on one
 * column order, the ordinals in Properties, so the eleven columns must stay in the same sequence
 * in every method.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.MonitorDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MonitorDeviceDao extends AbstractDao<MonitorDevice, Long> {

    public static final String TABLENAME = "monitor_list";

    /**
     * Properties of entity MonitorDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position, which must equal its place in
         * createTable, its bind index minus one in bindValues and its offset in readEntity; only
         * monitorId is flagged as primary key.
         */
        public final static Property monitorId = new Property(0, long.class, "monitorID", true, "MONITOR_ID");
        public final static Property monitorName = new Property(1, String.class, "monitorName", false, "MONITOR_NAME");
        public final static Property monitorLocal = new Property(2, String.class, "monitorLocal", false, "MONITOR_LOCAL");
        public final static Property monitorIp = new Property(3, String.class, "monitorIP", false, "MONITOR_IP");
        public final static Property monitorPort = new Property(4, int.class, "monitorPort", false, "MONITOR_PORT");
        public final static Property monitorSipNum = new Property(5, String.class, "monitorSipNum", false, "MONITOR_SIP_NUM");
        public final static Property monitorSnapUrl = new Property(6, String.class, "monitorSnapUrl", false, "MONITOR_SNAP_URL");
        public final static Property isOnline = new Property(7, Boolean.class, "isOnline", false, "IS_ONLINE");
        public final static Property isIncommonUse = new Property(8, Boolean.class, "isIncommonUse", false, "IS_INCOMMON_USE");
        public final static Property community = new Property(9, String.class, "community", false, "COMMUNITY");
        public final static Property viewType = new Property(10, int.class, "viewType", false, "VIEW_TYPE");
    };


    public MonitorDeviceDao(DaoConfig config) {
        super(config);
    }
    
    public MonitorDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'monitor_list'
        // (...), so calling it when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'monitor_list' (" + //
                "'MONITOR_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: monitorId
                "'MONITOR_NAME' TEXT," + // 1: monitorName
                "'MONITOR_LOCAL' TEXT," + // 2: monitorLocal
                "'MONITOR_IP' TEXT NOT NULL ," + // 3: monitorIp
                "'MONITOR_PORT' INTEGER NOT NULL ," + // 4: monitorPort
                "'MONITOR_SIP_NUM' TEXT NOT NULL ," + // 5: monitorSipNum
                "'MONITOR_SNAP_URL' TEXT," + // 6: monitorSnapUrl
                "'IS_ONLINE' INTEGER," + // 7: isOnline
                "'IS_INCOMMON_USE' INTEGER," + // 8: isIncommonUse
                "'COMMUNITY' TEXT," + // 9: community
                "'VIEW_TYPE' INTEGER NOT NULL);"); // 10: viewType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'monitor_list'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MonitorDevice entity) {
        // Clearing first leaves every skipped nullable parameter as SQL NULL, so a value bound for
        // an earlier entity on a reused statement cannot carry over.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMonitorId());
 
        String monitorName = entity.getMonitorName();
        if (monitorName != null) {
            stmt.bindString(2, monitorName);
        }
 
        String monitorLocal = entity.getMonitorLocal();
        if (monitorLocal != null) {
            stmt.bindString(3, monitorLocal);
        }
        // The IP, port and SIP number are bound without null checks, matching their NOT NULL
        // columns, so the entity must supply them.
        stmt.bindString(4, entity.getMonitorIp());
        stmt.bindLong(5, entity.getMonitorPort());
        stmt.bindString(6, entity.getMonitorSipNum());
 
        String monitorSnapUrl = entity.getMonitorSnapUrl();
        if (monitorSnapUrl != null) {
            stmt.bindString(7, monitorSnapUrl);
        }
 
        Boolean isOnline = entity.getIsOnline();
        if (isOnline != null) {
            // Booleans are stored as INTEGER: true binds 1, false binds 0, and null leaves the
            // parameter NULL.
            stmt.bindLong(8, isOnline ? 1L: 0L);
        }
 
        Boolean isIncommonUse = entity.getIsIncommonUse();
        if (isIncommonUse != null) {
            stmt.bindLong(9, isIncommonUse ? 1L: 0L);
        }

        String community = entity.getCommunity();
        if (community != null) {
            stmt.bindString(10, community);
        }
        stmt.bindLong(11, entity.getViewType());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MonitorDevice readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, the cursor index where this entity's columns begin.
        // A NULL in a nullable column becomes null, while the NOT NULL columns are read directly.
        // The two flags decode any nonzero stored value as true and 0 as false. The constructor
        // takes the first nine values, and community and viewType are set afterwards.
        MonitorDevice test = new MonitorDevice( //
            cursor.getLong(offset + 0), // monitorId
            cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1), // monitorName
            cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2), // monitorLocal
            cursor.getString(offset + 3), // monitorIp
            cursor.getInt(offset + 4), // monitorPort
            cursor.getString(offset + 5), // monitorSipNum
            cursor.isNull(offset + 6) ? null: cursor.getString(offset + 6), // monitorSnapUrl
            cursor.isNull(offset + 7) ? null: cursor.getShort(offset + 7) != 0, // isOnline
            cursor.isNull(offset + 8) ? null: cursor.getShort(offset + 8) != 0 // isIncommonUse
        );
        test.setCommunity(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        test.setViewType(cursor.getInt(offset + 10));
        return test;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MonitorDevice entity, int offset) {
        // Fills an existing object in place with the same column decoding as the other readEntity,
        // overwriting every field including the key.
        entity.setMonitorId(cursor.getLong(offset + 0));
        entity.setMonitorName(cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1));
        entity.setMonitorLocal(cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2));
        entity.setMonitorIp(cursor.getString(offset + 3));
        entity.setMonitorPort(cursor.getInt(offset + 4));
        entity.setMonitorSipNum(cursor.getString(offset + 5));
        entity.setMonitorSnapUrl(cursor.isNull(offset + 6) ? null: cursor.getString(offset + 6));
        entity.setIsOnline(cursor.isNull(offset + 7) ? null: cursor.getShort(offset + 7) != 0);
        entity.setIsIncommonUse(cursor.isNull(offset + 8) ? null: cursor.getShort(offset + 8) != 0);
        entity.setCommunity(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setViewType(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MonitorDevice entity, long rowId) {
        // MONITOR_ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an
        // insert that yields row id 42 sets monitorId to 42 and returns 42 as the key.
        entity.setMonitorId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MonitorDevice entity) {
        // A null entity yields a null key; otherwise the primitive id is boxed.
        if(entity != null) {
            return entity.getMonitorId();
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
