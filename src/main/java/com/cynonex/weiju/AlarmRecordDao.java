/*
 * Maps AlarmRecord objects to and from the "alarm_record" SQLite table for greenDAO, which calls
 * these overrides when it saves, loads and queries records. Unlike a table with an autoincrement
 * key, the primary key is a primitive long taken straight from the entity and always written.
 * createTable, the Properties ordinals, bindValues and readEntity all keep the same column order,
 * shifted by one for bind indexes. Booleans are stored as the integers 1 and 0, and a null state
 * is kept as SQL NULL.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.AlarmRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "alarm_record".
*/
public class AlarmRecordDao extends AbstractDao<AlarmRecord, Long> {

    public static final String TABLENAME = "alarm_record";

    /**
     * Properties of entity AlarmRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and marked as primary key; because it is a primitive long, there is no null to
         * let SQLite choose a key.
         */
        public final static Property id = new Property(0, long.class, "id", true, "ID");
        public final static Property time = new Property(1, long.class, "time", false, "TIME");
        public final static Property deviceId = new Property(2, int.class, "deviceId", false, "DEVICE_ID");
        public final static Property deviceName = new Property(3, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property zoneId = new Property(4, int.class, "zoneId", false, "ZONE_ID");
        public final static Property zoneName = new Property(5, String.class, "zoneName", false, "ZONE_NAME");
        public final static Property sensorId = new Property(6, int.class, "sensorId", false, "SENSOR_ID");
        public final static Property sensorName = new Property(7, String.class, "sensorName", false, "SENSOR_NAME");
        public final static Property read = new Property(8, boolean.class, "read", false, "READ");
        public final static Property state = new Property(9, Integer.class, "state", false, "STATE");
        public final static Property status = new Property(10, int.class, "status", false, "STATUS");
        public final static Property address = new Property(11, String.class, "address", false, "ADDRESS");
        public final static Property description = new Property(12, String.class, "description", false, "DESCRIPTION");
        public final static Property level = new Property(13, int.class, "level", false, "LEVEL");
    };


    public AlarmRecordDao(DaoConfig config) {
        super(config);
    }
    
    public AlarmRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the bind indexes and cursor offsets used below; the ID column is
        // INTEGER PRIMARY KEY, so it serves as SQLite's row id.
        db.execSQL("CREATE TABLE " + constraint + "'alarm_record' (" + //
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'TIME' INTEGER NOT NULL ," + // 1: time
                "'DEVICE_ID' INTEGER NOT NULL ," + // 2: deviceId
                "'DEVICE_NAME' TEXT," + // 3: deviceName
                "'ZONE_ID' INTEGER NOT NULL ," + // 4: zoneId
                "'ZONE_NAME' TEXT," + // 5: zoneName
                "'SENSOR_ID' INTEGER NOT NULL ," + // 6: sensorId
                "'SENSOR_NAME' TEXT," + // 7: sensorName
                "'READ' INTEGER NOT NULL ," + // 8: read
                "'STATE' INTEGER," + // 9: state
                "'STATUS' INTEGER NOT NULL ," + // 10: status
                "'ADDRESS' TEXT," + // 11: address
                "'DESCRIPTION' TEXT," + // 12: description
                "'LEVEL' INTEGER NOT NULL);"); // 13: level
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'alarm_record'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AlarmRecord entity) {
        // Clears leftover values from the statement's last use so that null name, state, address
        // and description fields go in as SQL NULL.
        stmt.clearBindings();
        // The id is always bound, so the row takes the entity's own id; inserting an id that
        // already exists violates the primary key and fails with a plain insert.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTime());
        stmt.bindLong(3, entity.getDeviceId());

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }
        stmt.bindLong(5, entity.getZoneId());

        String zoneName = entity.getZoneName();
        if (zoneName != null) {
            stmt.bindString(6, zoneName);
        }
        stmt.bindLong(7, entity.getSensorId());

        String sensorName = entity.getSensorName();
        if (sensorName != null) {
            stmt.bindString(8, sensorName);
        }
        // Read is stored as 1 or 0, since SQLite has no boolean column type.
        stmt.bindLong(9, entity.isRead() ? 1L: 0L);

        // State is an Integer, so it may be null and the nullable STATE column then stays NULL;
        // status below is a primitive and always written.
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(10, state);
        }
        stmt.bindLong(11, entity.getStatus());

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(12, address);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(13, description);
        }
        stmt.bindLong(14, entity.getLevel());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key with no null check, since the ID column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AlarmRecord readEntity(Cursor cursor, int offset) {
        AlarmRecord entity = new AlarmRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AlarmRecord entity, int offset) {
        // Offset is the first cursor column of this entity, so each field is read at offset plus
        // its ordinal, e.g. zoneName at ordinal 5 from offset + 5.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setDeviceId(cursor.getInt(offset + 2));
        entity.setDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setZoneId(cursor.getInt(offset + 4));
        entity.setZoneName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSensorId(cursor.getInt(offset + 6));
        entity.setSensorName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any non-zero stored value reads back as true, so the 1 written by bindValues gives true
        // and 0 gives false.
        entity.setRead(cursor.getShort(offset + 8) != 0);
        // Only nullable columns get an isNull check; STATE may be NULL, so it maps back to a null
        // Integer.
        entity.setState(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setAddress(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDescription(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLevel(cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AlarmRecord entity, long rowId) {
        // Copies the row id SQLite reports after insert onto the entity; with an explicit id this
        // is the same value that was bound.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AlarmRecord entity) {
        // Gives null only for a null entity; an existing entity always yields its primitive id, 0
        // included.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing alarm rows by id.
        return true;
    }
    
}
