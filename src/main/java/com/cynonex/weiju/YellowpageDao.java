/*
 * Maps Yellowpage objects to and from rows of the nine-column yellowpage SQLite table for
 * greenDAO's AbstractDao. Each property's ordinal is its position in createTable and its cursor
 * offset in readEntity, and that ordinal plus one is its parameter in bindValues. The key and the
 * two int fields are NOT NULL and always bound. The six String fields may be NULL and are bound
 * only when set.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.Yellowpage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "yellowpage".
*/
public class YellowpageDao extends AbstractDao<Yellowpage, Long> {

    /**
     * Repeated as a literal in the CREATE and DROP statements below, so the three must be kept the
     * same.
     */
    public static final String TABLENAME = "yellowpage";

    /**
     * Properties of entity Yellowpage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only key property. It is a primitive long stored in ID, the table's INTEGER PRIMARY
         * KEY, which SQLite treats as the rowid.
         */
        public final static Property id = new Property(0, long.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property address = new Property(3, String.class, "address", false, "ADDRESS");
        public final static Property category = new Property(4, String.class, "category", false, "CATEGORY");
        public final static Property description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property icon = new Property(6, String.class, "icon", false, "ICON");
        /**
         * sortIndex and status are primitive ints, so their columns are NOT NULL and are never
         * read back as null.
         */
        public final static Property sortIndex = new Property(7, int.class, "sortIndex", false, "SORT_INDEX");
        public final static Property status = new Property(8, int.class, "status", false, "STATUS");
    };


    public YellowpageDao(DaoConfig config) {
        super(config);
    }
    
    public YellowpageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS turns creating an existing table into a no-op; without it, SQLite reports
        // an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'yellowpage' (" + //
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'PHONE' TEXT," + // 2: phone
                "'ADDRESS' TEXT," + // 3: address
                "'CATEGORY' TEXT," + // 4: category
                "'DESCRIPTION' TEXT," + // 5: description
                "'ICON' TEXT," + // 6: icon
                "'SORT_INDEX' INTEGER NOT NULL ," + // 7: sortIndex
                "'STATUS' INTEGER NOT NULL);"); // 8: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an error; with an existing table, all
        // stored entries are deleted.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'yellowpage'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Yellowpage entity) {
        // Cleared first because the skipped null strings would otherwise keep whatever a
        // previously bound entity left in their parameters.
        stmt.clearBindings();
        // ID at parameter 1 is always bound, so an inserted row keeps the entity's own id.
        stmt.bindLong(1, entity.getId());

        // Strings are bound only when non-null; an unbound parameter is stored as NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(5, category);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }
        // Parameters 8 and 9 carry ordinals 7 and 8. Both are primitives, bound on every call into
        // their NOT NULL columns.
        stmt.bindLong(8, entity.getSortIndex());
        stmt.bindLong(9, entity.getStatus());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first of this table's columns, starting at offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Yellowpage readEntity(Cursor cursor, int offset) {
        // Fills a new entity through the overload below, so both read paths share one mapping.
        Yellowpage entity = new Yellowpage();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Yellowpage entity, int offset) {
        // Each field comes from column offset plus its ordinal; for example, offset 0 reads
        // category from column 4. Strings are checked with isNull, while the three NOT NULL
        // numbers are read directly.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategory(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIcon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSortIndex(cursor.getInt(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Yellowpage entity, long rowId) {
        // ID aliases the rowid and was bound from the entity, so the row id written back equals
        // the id it already had.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Yellowpage entity) {
        // A null entity gives a null key; a non-null one always has one, because its id is a
        // primitive long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that the key can be set, so updateKeyAfterInsert is used after
        // inserts.
        return true;
    }
    
}
