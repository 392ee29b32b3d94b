/*
 * Maps Apartment objects to and from the "apartment_family" SQLite table for greenDAO, which calls
 * these overrides to save and load them. Each row has a primitive long id that is always written
 * as the primary key and three nullable text fields. The column order in createTable matches the
 * Properties ordinals, the bind indexes minus one and the cursor offsets read back.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.Apartment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "apartment_family".
*/
public class ApartmentDao extends AbstractDao<Apartment, Long> {

    /**
     * This name, not the class name, is the SQLite table the DAO reads and writes.
     */
    public static final String TABLENAME = "apartment_family";

    /**
     * Properties of entity Apartment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, long.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property code = new Property(2, String.class, "code", false, "CODE");
        public final static Property address = new Property(3, String.class, "address", false, "ADDRESS");
    };


    public ApartmentDao(DaoConfig config) {
        super(config);
    }
    
    public ApartmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The order ID, NAME, CODE, ADDRESS sets ordinals 0 to 3, which bindValues and readEntity
        // repeat.
        db.execSQL("CREATE TABLE " + constraint + "'apartment_family' (" + //
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'CODE' TEXT," + // 2: code
                "'ADDRESS' TEXT);"); // 3: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'apartment_family'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Apartment entity) {
        // Clearing first means a null name, code or address is stored as NULL instead of an
        // earlier statement's value.
        stmt.clearBindings();
        // The id is always bound, so the entity's own id becomes the primary key; an id already in
        // the table makes a plain insert fail.
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // ID is NOT NULL, so the key is read without a null check.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Apartment readEntity(Cursor cursor, int offset) {
        Apartment entity = new Apartment();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Apartment entity, int offset) {
        // Fields are read at offset plus ordinal, so the entity can start partway along a joined
        // cursor's columns.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Apartment entity, long rowId) {
        // Copies the row id returned by the insert onto the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Apartment entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed and returned.
        if(entity != null) {
            return entity.getId();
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
