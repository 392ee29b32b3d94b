/*
 * Maps Account objects to and from rows of the SQLite table "account" for the greenDAO framework,
 * which calls these overrides from its insert, update, load and query methods. The static
 * createTable and dropTable build and remove the table, and the Properties constants give each
 * column's name and position for query building. Every part keeps the same column order: property
 * ordinal N is bind index N+1 in bindValues and cursor column offset+N in readEntity. Rows are
 * keyed by a nullable rowId that SQLite fills in on insert and that is then copied back onto the
 * entity.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.Account;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "account".
*/
public class AccountDao extends AbstractDao<Account, Long> {

    /**
     * Table name used in every SQL string below; renaming the table means changing this constant
     * and the literal 'account' in createTable and dropTable together.
     */
    public static final String TABLENAME = "account";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which must match the column's place in
         * createTable; only rowId is marked as the primary key, so it is what greenDAO loads,
         * updates and deletes by.
         */
        public final static Property rowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property accountKey = new Property(1, String.class, "accountKey", false, "ACCOUNT_KEY");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property username = new Property(3, String.class, "username", false, "USERNAME");
        public final static Property nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        public final static Property phoneNumber = new Property(5, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property password = new Property(6, String.class, "password", false, "PASSWORD");
        public final static Property portrait = new Property(7, String.class, "portrait", false, "PORTRAIT");
        public final static Property sex = new Property(8, int.class, "sex", false, "SEX");
        public final static Property email = new Property(9, String.class, "email", false, "EMAIL");
        public final static Property birthday = new Property(10, String.class, "birthday", false, "BIRTHDAY");
        public final static Property qrCode = new Property(11, String.class, "qrCode", false, "QR_CODE");
        public final static Property address = new Property(12, String.class, "address", false, "ADDRESS");
        public final static Property community = new Property(13, String.class, "community", false, "COMMUNITY");
        public final static Property building = new Property(14, String.class, "building", false, "BUILDING");
        public final static Property room = new Property(15, String.class, "room", false, "ROOM");
        public final static Property floor = new Property(16, String.class, "floor", false, "FLOOR");
        public final static Property token = new Property(17, String.class, "token", false, "TOKEN");
        public final static Property wxGuid = new Property(18, String.class, "wxGuid", false, "WX_GUID");
        public final static Property qqGuid = new Property(19, String.class, "qqGuid", false, "QQ_GUID");
    };


    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session form is the one a DaoSession uses, so entities loaded through it can reach the
     * session.
     */
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run on
        // every start without failing once the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the positions that bindValues and readEntity depend on; adding
        // or moving a column means shifting the indexes in both and the Property ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'account' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "'ACCOUNT_KEY' TEXT UNIQUE ," + // 1: accountKey
                "'NAME' TEXT," + // 2: name
                "'USERNAME' TEXT," + // 3: username
                "'NICKNAME' TEXT," + // 4: nickname
                "'PHONE_NUMBER' TEXT," + // 5: phoneNumber
                "'PASSWORD' TEXT," + // 6: password
                "'PORTRAIT' TEXT," + // 7: portrait
                "'SEX' INTEGER NOT NULL ," + // 8: sex
                "'EMAIL' TEXT," + // 9: email
                "'BIRTHDAY' TEXT," + // 10: birthday
                "'QR_CODE' TEXT," + // 11: qrCode
                "'ADDRESS' TEXT," + // 12: address
                "'COMMUNITY' TEXT," + // 13: community
                "'BUILDING' TEXT," + // 14: building
                "'ROOM' TEXT," + // 15: room
                "'FLOOR' TEXT," + // 16: floor
                "'TOKEN' TEXT," + // 17: token
                "'WX_GUID' TEXT," + // 18: wxGuid
                "'QQ_GUID' TEXT);"); // 19: qqGuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'account'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // Clearing first matters because a reused statement keeps earlier values; a field skipped
        // below for being null is then bound as SQL NULL rather than as the previous entity's
        // value.
        stmt.clearBindings();

        // A null rowId leaves parameter 1 as NULL, so the AUTOINCREMENT key gets a new value from
        // SQLite; a set rowId writes that exact key.
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }

        // ACCOUNT_KEY is UNIQUE, so inserting a second row with the same non-null key throws a
        // constraint error; several rows with a null key are still allowed under SQLite rules.
        String accountKey = entity.getAccountKey();
        if (accountKey != null) {
            stmt.bindString(2, accountKey);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(6, phoneNumber);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }

        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(8, portrait);
        }
        // Sex is a primitive int with a NOT NULL column, so it is always bound, 0 included.
        stmt.bindLong(9, entity.getSex());

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(11, birthday);
        }

        String qrCode = entity.getQrCode();
        if (qrCode != null) {
            stmt.bindString(12, qrCode);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }

        String community = entity.getCommunity();
        if (community != null) {
            stmt.bindString(14, community);
        }

        String building = entity.getBuilding();
        if (building != null) {
            stmt.bindString(15, building);
        }

        String room = entity.getRoom();
        if (room != null) {
            stmt.bindString(16, room);
        }

        String floor = entity.getFloor();
        if (floor != null) {
            stmt.bindString(17, floor);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(18, token);
        }

        String wxGuid = entity.getWxGuid();
        if (wxGuid != null) {
            stmt.bindString(19, wxGuid);
        }

        String qqGuid = entity.getQqGuid();
        if (qqGuid != null) {
            stmt.bindString(20, qqGuid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key column at the given offset, returning null when the row has
        // no key yet.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Builds an empty Account and fills it through the three-argument overload, so all column
        // mapping lives in one place.
        Account entity = new Account();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Offset is the cursor column where this entity's columns begin, so the same reader works
        // when they follow another table's columns in a joined query; password at ordinal 6, for
        // example, is read from offset + 6.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhoneNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPortrait(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // No null check here, because the SEX column is NOT NULL and always holds a number.
        entity.setSex(cursor.getInt(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBirthday(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setQrCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAddress(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCommunity(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBuilding(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRoom(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFloor(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setToken(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setWxGuid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setQqGuid(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // Called after an insert with the key SQLite produced, so the caller's object carries its
        // new rowId and a later update or delete can find the row.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
        // A null entity or an entity not yet inserted both give a null key.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements on existing rows instead of only
        // inserting and deleting.
        return true;
    }
    
}
