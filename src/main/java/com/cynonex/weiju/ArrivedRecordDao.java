package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.ArrivedRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "arrived_record".
*/
public class ArrivedRecordDao extends AbstractDao<ArrivedRecord, Long> {

    public static final String TABLENAME = "arrived_record";

    /**
     * Properties of entity ArrivedRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, long.class, "id", true, "ID");
        public final static Property time = new Property(1, long.class, "time", false, "TIME");
        public final static Property title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property sender = new Property(4, String.class, "sender", false, "SENDER");
        public final static Property receiver = new Property(5, String.class, "receiver", false, "RECEIVER");
        public final static Property attachmentUrl = new Property(6, String.class, "attachmentUrl", false, "ATTACHMENT_URL");
        public final static Property sourceName = new Property(7, String.class, "sourceName", false, "SOURCE_NAME");
        public final static Property doorName = new Property(8, String.class, "doorName", false, "DOOR_NAME");
        public final static Property visitor = new Property(9, String.class, "visitor", false, "VISITOR");
        public final static Property room = new Property(10, String.class, "room", false, "ROOM");
        public final static Property read = new Property(11, boolean.class, "read", false, "READ");
        public final static Property syncState = new Property(12, int.class, "syncState", false, "SYNC_STATE");
        public final static Property deleted = new Property(13, boolean.class, "deleted", false, "DELETED");
    };


    public ArrivedRecordDao(DaoConfig config) {
        super(config);
    }
    
    public ArrivedRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'arrived_record' (" + //
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'TIME' INTEGER NOT NULL ," + // 1: time
                "'TITLE' TEXT," + // 2: title
                "'CONTENT' TEXT," + // 3: content
                "'SENDER' TEXT," + // 4: sender
                "'RECEIVER' TEXT," + // 5: receiver
                "'ATTACHMENT_URL' TEXT," + // 6: attachmentUrl
                "'SOURCE_NAME' TEXT," + // 7: sourceName
                "'DOOR_NAME' TEXT," + // 8: doorName
                "'VISITOR' TEXT," + // 9: visitor
                "'ROOM' TEXT," + // 10: room
                "'READ' INTEGER NOT NULL ," + // 11: read
                "'SYNC_STATE' INTEGER NOT NULL ," + // 12: syncState
                "'DELETED' INTEGER NOT NULL);"); // 13: deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'arrived_record'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArrivedRecord entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTime());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(5, sender);
        }

        String receiver = entity.getReceiver();
        if (receiver != null) {
            stmt.bindString(6, receiver);
        }

        String attachmentUrl = entity.getAttachmentUrl();
        if (attachmentUrl != null) {
            stmt.bindString(7, attachmentUrl);
        }

        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(8, sourceName);
        }

        String doorName = entity.getDoorName();
        if (doorName != null) {
            stmt.bindString(9, doorName);
        }

        String visitor = entity.getVisitor();
        if (visitor != null) {
            stmt.bindString(10, visitor);
        }

        String room = entity.getRoom();
        if (room != null) {
            stmt.bindString(11, room);
        }
        stmt.bindLong(12, entity.isRead() ? 1L: 0L);
        stmt.bindLong(13, entity.getSyncState());
        stmt.bindLong(14, entity.isDeleted() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ArrivedRecord readEntity(Cursor cursor, int offset) {
        ArrivedRecord entity = new ArrivedRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArrivedRecord entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSender(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReceiver(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAttachmentUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSourceName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDoorName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVisitor(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRoom(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRead(cursor.getShort(offset + 11) != 0);
        entity.setSyncState(cursor.getInt(offset + 12));
        entity.setDeleted(cursor.getShort(offset + 13) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ArrivedRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ArrivedRecord entity) {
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
