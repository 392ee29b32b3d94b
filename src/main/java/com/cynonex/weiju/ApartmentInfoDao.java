/*
 * Maps ApartmentInfo objects to and from the SQLite table named "user" for greenDAO, which calls
 * these overrides from its save, load and query methods. Each row has two identifiers: a nullable
 * rowId that SQLite assigns and greenDAO uses as the key, and a separate primitive id column that
 * is required but not unique. Seven boolean flags are stored as the integers 1 and 0, and
 * shareEnabled may also be NULL. createTable, the Properties ordinals, bindValues and readEntity
 * all keep one column order, with bind indexes one higher than ordinals.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.ApartmentInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "user".
*/
public class ApartmentInfoDao extends AbstractDao<ApartmentInfo, Long> {

    /**
     * Table name used by greenDAO and repeated in createTable and dropTable.
     */
    public static final String TABLENAME = "user";

    /**
     * Properties of entity ApartmentInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only rowId is the primary key; the id property at ordinal 1 is a plain column, so
         * looking a row up by id needs a query on Properties.id.
         */
        public final static Property rowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property id = new Property(1, long.class, "id", false, "ID");
        public final static Property apartmentId = new Property(2, String.class, "apartmentId", false, "APARTMENT_ID");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property userId = new Property(4, String.class, "userId", false, "USER_ID");
        public final static Property communityId = new Property(5, String.class, "communityId", false, "COMMUNITY_ID");
        public final static Property communityName = new Property(6, String.class, "communityName", false, "COMMUNITY_NAME");
        public final static Property address = new Property(7, String.class, "address", false, "ADDRESS");
        public final static Property remark = new Property(8, String.class, "remark", false, "REMARK");
        public final static Property alias = new Property(9, String.class, "alias", false, "ALIAS");
        public final static Property role = new Property(10, int.class, "role", false, "ROLE");
        public final static Property phone = new Property(11, String.class, "phone", false, "PHONE");
        public final static Property avatar = new Property(12, String.class, "avatar", false, "AVATAR");
        public final static Property deviceId = new Property(13, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property sipId = new Property(14, String.class, "sipId", false, "SIP_ID");
        public final static Property qrCode = new Property(15, String.class, "qrCode", false, "QR_CODE");
        public final static Property qrContent = new Property(16, String.class, "qrContent", false, "QR_CONTENT");
        /**
         * ShareEnabled is a boxed Boolean, the only flag that can be null; all later flags are
         * primitive and NOT NULL.
         */
        public final static Property shareEnabled = new Property(17, Boolean.class, "shareEnabled", false, "SHARE_ENABLED");
        public final static Property defaultApartment = new Property(18, boolean.class, "defaultApartment", false, "DEFAULT_APARTMENT");
        public final static Property valid = new Property(19, boolean.class, "valid", false, "VALID");
        public final static Property bound = new Property(20, boolean.class, "bound", false, "BOUND");
        public final static Property current = new Property(21, boolean.class, "current", false, "CURRENT");
        public final static Property synced = new Property(22, boolean.class, "synced", false, "SYNCED");
        public final static Property apartment = new Property(23, boolean.class, "apartment", false, "APARTMENT");
        public final static Property manuallyAdded = new Property(24, boolean.class, "manuallyAdded", false, "MANUALLY_ADDED");
    };


    public ApartmentInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ApartmentInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here decides every index below; for example SHARE_ENABLED is ordinal 17,
        // bind index 18 and cursor column offset + 17.
        db.execSQL("CREATE TABLE " + constraint + "'user' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "'ID' INTEGER NOT NULL ," + // 1: id
                "'APARTMENT_ID' TEXT," + // 2: apartmentId
                "'NAME' TEXT," + // 3: name
                "'USER_ID' TEXT," + // 4: userId
                "'COMMUNITY_ID' TEXT," + // 5: communityId
                "'COMMUNITY_NAME' TEXT," + // 6: communityName
                "'ADDRESS' TEXT," + // 7: address
                "'REMARK' TEXT," + // 8: remark
                "'ALIAS' TEXT," + // 9: alias
                "'ROLE' INTEGER NOT NULL ," + // 10: role
                "'PHONE' TEXT," + // 11: phone
                "'AVATAR' TEXT," + // 12: avatar
                "'DEVICE_ID' TEXT," + // 13: deviceId
                "'SIP_ID' TEXT," + // 14: sipId
                "'QR_CODE' TEXT," + // 15: qrCode
                "'QR_CONTENT' TEXT," + // 16: qrContent
                "'SHARE_ENABLED' INTEGER," + // 17: shareEnabled
                "'DEFAULT_APARTMENT' INTEGER NOT NULL ," + // 18: defaultApartment
                "'VALID' INTEGER NOT NULL ," + // 19: valid
                "'BOUND' INTEGER NOT NULL ," + // 20: bound
                "'CURRENT' INTEGER NOT NULL ," + // 21: current
                "'SYNCED' INTEGER NOT NULL ," + // 22: synced
                "'APARTMENT' INTEGER NOT NULL ," + // 23: apartment
                "'MANUALLY_ADDED' INTEGER NOT NULL);"); // 24: manuallyAdded
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'user'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ApartmentInfo entity) {
        // Clearing first makes any null field skipped below go in as SQL NULL rather than a value
        // left by the last bind.
        stmt.clearBindings();

        // A null rowId leaves parameter 1 unbound, so SQLite assigns the next AUTOINCREMENT value;
        // a set rowId writes to or replaces that exact key.
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        // The primitive id is always bound, so an entity that never set it stores 0.
        stmt.bindLong(2, entity.getId());

        String apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindString(3, apartmentId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }

        String communityId = entity.getCommunityId();
        if (communityId != null) {
            stmt.bindString(6, communityId);
        }

        String communityName = entity.getCommunityName();
        if (communityName != null) {
            stmt.bindString(7, communityName);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(10, alias);
        }
        // Role is a primitive int in a NOT NULL column and is always written.
        stmt.bindLong(11, entity.getRole());

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(12, phone);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(13, avatar);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(14, deviceId);
        }

        String sipId = entity.getSipId();
        if (sipId != null) {
            stmt.bindString(15, sipId);
        }

        String qrCode = entity.getQrCode();
        if (qrCode != null) {
            stmt.bindString(16, qrCode);
        }

        String qrContent = entity.getQrContent();
        if (qrContent != null) {
            stmt.bindString(17, qrContent);
        }

        // Null shareEnabled leaves the column NULL; true and false become 1 and 0, so the column
        // has three possible states.
        Boolean shareEnabled = entity.getShareEnabled();
        if (shareEnabled != null) {
            stmt.bindLong(18, shareEnabled ? 1L: 0L);
        }
        // Each primitive flag is written as 1 or 0 and never skipped, matching the NOT NULL
        // columns 19 to 25 in bind order.
        stmt.bindLong(19, entity.isDefault() ? 1L: 0L);
        stmt.bindLong(20, entity.isValid() ? 1L: 0L);
        stmt.bindLong(21, entity.isBound() ? 1L: 0L);
        stmt.bindLong(22, entity.isCurrent() ? 1L: 0L);
        stmt.bindLong(23, entity.isSynced() ? 1L: 0L);
        stmt.bindLong(24, entity.isApartment() ? 1L: 0L);
        stmt.bindLong(25, entity.isManuallyAdded() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // RowId can be NULL in a row read before insert, so the key may come back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ApartmentInfo readEntity(Cursor cursor, int offset) {
        // Builds an empty ApartmentInfo and delegates the column reads to the overload below.
        ApartmentInfo entity = new ApartmentInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApartmentInfo entity, int offset) {
        // Offset is the cursor column where this entity starts, so the same reader serves joined
        // queries where its columns follow another table's.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        entity.setApartmentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCommunityId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCommunityName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAlias(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRole(cursor.getInt(offset + 10));
        entity.setPhone(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAvatar(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeviceId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSipId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setQrCode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setQrContent(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // A NULL cell gives a null Boolean; otherwise any non-zero value gives true, so the three
        // states written by bindValues survive a round trip.
        entity.setShareEnabled(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        // The flags below have no null check because their columns are NOT NULL; any non-zero
        // stored value reads as true.
        entity.setDefault(cursor.getShort(offset + 18) != 0);
        entity.setValid(cursor.getShort(offset + 19) != 0);
        entity.setBound(cursor.getShort(offset + 20) != 0);
        entity.setCurrent(cursor.getShort(offset + 21) != 0);
        entity.setSynced(cursor.getShort(offset + 22) != 0);
        entity.setApartment(cursor.getShort(offset + 23) != 0);
        entity.setManuallyAdded(cursor.getShort(offset + 24) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ApartmentInfo entity, long rowId) {
        // Puts the generated rowId on the entity after insert, so later updates and deletes by key
        // target the new row; the id field is left unchanged.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ApartmentInfo entity) {
        // The key is rowId, so an entity not yet inserted, or a null entity, gives null.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows by rowId as well as insert and delete them.
        return true;
    }
    
}
