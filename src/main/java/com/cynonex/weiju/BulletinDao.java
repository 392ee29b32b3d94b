/*
 * Maps Bulletin objects to rows of the SQLite table "bulletin" for greenDAO's AbstractDao, which
 * calls these overrides when it inserts, updates and loads rows. createTable and dropTable manage
 * the 29-column schema. bindValues writes an entity into a prepared statement by 1-based index,
 * and the two readEntity methods rebuild it from a cursor by offset-relative position. All of
 * them, and the Properties ordinals, share one column order: ordinal n is bound at index n + 1 and
 * read at offset + n. Reordering or adding a column means changing every one of these together,
 * and the schema of databases that already exist.
 */
package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.Bulletin;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "bulletin".
*/
public class BulletinDao extends AbstractDao<Bulletin, Long> {

    /**
     * The SQL in createTable and dropTable spells the table name out instead of using this
     * constant, so a rename has to change all three places.
     */
    public static final String TABLENAME = "bulletin";

    /**
     * Properties of entity Bulletin.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal is the position used in bindValues and readEntity: publishTime has ordinal
         * 16, so it is bound at index 17 and read at offset + 16. Only bulletinId is flagged as
         * primary key. Integer and Boolean properties map to nullable columns and primitive ones
         * to NOT NULL columns; of the String properties only bulletinType is NOT NULL.
         */
        public final static Property bulletinId = new Property(0, long.class, "bulletinID", true, "BULLETIN_ID");
        public final static Property bulletinDatetime = new Property(1, long.class, "bulletinDatetime", false, "BULLETIN_DATETIME");
        public final static Property bulletinType = new Property(2, String.class, "bulletinType", false, "BULLETIN_TYPE");
        public final static Property bulletinTitle = new Property(3, String.class, "bulletinTitle", false, "BULLETIN_TITLE");
        public final static Property bulletinContent = new Property(4, String.class, "bulletinContent", false, "BULLETIN_CONTENT");
        public final static Property bulletinLikeCount = new Property(5, Integer.class, "bulletinLikeCount", false, "BULLETIN_LIKE_COUNT");
        public final static Property thumbUrl = new Property(6, String.class, "thumbUrl", false, "THUMB_URL");
        public final static Property duration = new Property(7, Integer.class, "duration", false, "DURATION");
        public final static Property htmlUrl = new Property(8, String.class, "htmlUrl", false, "HTML_URL");
        public final static Property urlList = new Property(9, String.class, "urlList", false, "URL_LIST");
        public final static Property isRead = new Property(10, Boolean.class, "isRead", false, "IS_READ");
        public final static Property isLike = new Property(11, Boolean.class, "isLike", false, "IS_LIKE");
        public final static Property status = new Property(12, Integer.class, "status", false, "STATUS");
        public final static Property summary = new Property(13, String.class, "summary", false, "SUMMARY");
        public final static Property attachmentName = new Property(14, String.class, "attachmentName", false, "ATTACHMENT_NAME");
        public final static Property attachmentCount = new Property(15, int.class, "attachmentCount", false, "ATTACHMENT_COUNT");
        public final static Property publishTime = new Property(16, long.class, "publishTime", false, "PUBLISH_TIME");
        public final static Property publisher = new Property(17, String.class, "publisher", false, "PUBLISHER");
        public final static Property flagged = new Property(18, boolean.class, "flagged", false, "FLAGGED");
        public final static Property remark = new Property(19, String.class, "remark", false, "REMARK");
        public final static Property voteType = new Property(20, int.class, "voteType", false, "VOTE_TYPE");
        public final static Property voteTopic = new Property(21, String.class, "voteTopic", false, "VOTE_TOPIC");
        public final static Property voteLimit = new Property(22, int.class, "voteLimit", false, "VOTE_LIMIT");
        public final static Property voted = new Property(23, boolean.class, "voted", false, "VOTED");
        public final static Property state = new Property(24, Integer.class, "state", false, "STATE");
        public final static Property deletable = new Property(25, boolean.class, "deletable", false, "DELETABLE");
        public final static Property senderName = new Property(26, String.class, "senderName", false, "SENDER_NAME");
        public final static Property senderRole = new Property(27, int.class, "senderRole", false, "SENDER_ROLE");
        public final static Property deleted = new Property(28, boolean.class, "deleted", false, "DELETED");
    };


    public BulletinDao(DaoConfig config) {
        super(config);
    }
    
    public BulletinDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a repeat call
        // on a database that already has the table does nothing; with false, SQLite raises an
        // error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in Properties ordinal order. BULLETIN_ID is declared INTEGER PRIMARY KEY,
        // which makes it SQLite's rowid; that is why updateKeyAfterInsert can copy the returned
        // row id into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'bulletin' (" +
                "'BULLETIN_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: bulletinId
                "'BULLETIN_DATETIME' INTEGER NOT NULL ," + // 1: bulletinDatetime
                "'BULLETIN_TYPE' TEXT NOT NULL ," + // 2: bulletinType
                "'BULLETIN_TITLE' TEXT," + // 3: bulletinTitle
                "'BULLETIN_CONTENT' TEXT," + // 4: bulletinContent
                "'BULLETIN_LIKE_COUNT' INTEGER," + // 5: bulletinLikeCount
                "'THUMB_URL' TEXT," + // 6: thumbUrl
                "'DURATION' INTEGER," + // 7: duration
                "'HTML_URL' TEXT," + // 8: htmlUrl
                "'URL_LIST' TEXT," + // 9: urlList
                "'IS_READ' INTEGER," + // 10: isRead
                "'IS_LIKE' INTEGER," + // 11: isLike
                "'STATUS' INTEGER," + // 12: status
                "'SUMMARY' TEXT," + // 13: summary
                "'ATTACHMENT_NAME' TEXT," + // 14: attachmentName
                "'ATTACHMENT_COUNT' INTEGER NOT NULL ," + // 15: attachmentCount
                "'PUBLISH_TIME' INTEGER NOT NULL ," + // 16: publishTime
                "'PUBLISHER' TEXT," + // 17: publisher
                "'FLAGGED' INTEGER NOT NULL ," + // 18: flagged
                "'REMARK' TEXT," + // 19: remark
                "'VOTE_TYPE' INTEGER NOT NULL ," + // 20: voteType
                "'VOTE_TOPIC' TEXT," + // 21: voteTopic
                "'VOTE_LIMIT' INTEGER NOT NULL ," + // 22: voteLimit
                "'VOTED' INTEGER NOT NULL ," + // 23: voted
                "'STATE' INTEGER," + // 24: state
                "'DELETABLE' INTEGER NOT NULL ," + // 25: deletable
                "'SENDER_NAME' TEXT," + // 26: senderName
                "'SENDER_ROLE' INTEGER NOT NULL ," + // 27: senderRole
                "'DELETED' INTEGER NOT NULL);"); // 28: deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping discards the table and every row in it; ifExists only suppresses the error when
        // the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'bulletin'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Bulletin entity) {
        // Clearing first resets every parameter to NULL. A nullable field skipped below is then
        // stored as NULL, instead of keeping a value bound for the previous entity if the
        // statement is reused.
        stmt.clearBindings();
        // The key is always bound, so the row gets the id the entity holds rather than one chosen
        // by SQLite, and an id already in the table makes a plain insert fail on the primary key.
        stmt.bindLong(1, entity.getBulletinId());
        stmt.bindLong(2, entity.getBulletinDatetime());
        // bulletinType is bound with no null check, unlike the nullable Strings below, so it has
        // to be non-null, as its NOT NULL column also requires.
        stmt.bindString(3, entity.getBulletinType());
 
        // From here each nullable field is bound only when present; a null leaves its parameter at
        // the NULL set by clearBindings.
        String bulletinTitle = entity.getBulletinTitle();
        if (bulletinTitle != null) {
            stmt.bindString(4, bulletinTitle);
        }
 
        String bulletinContent = entity.getBulletinContent();
        if (bulletinContent != null) {
            stmt.bindString(5, bulletinContent);
        }
 
        Integer bulletinLikeCount = entity.getBulletinLikeCount();
        if (bulletinLikeCount != null) {
            stmt.bindLong(6, bulletinLikeCount);
        }
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(7, thumbUrl);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(8, duration);
        }
 
        String htmlUrl = entity.getHtmlUrl();
        if (htmlUrl != null) {
            stmt.bindString(9, htmlUrl);
        }
 
        String urlList = entity.getUrlList();
        if (urlList != null) {
            stmt.bindString(10, urlList);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(11, isRead ? 1L: 0L);
        }
 
        Boolean isLike = entity.getIsLike();
        if (isLike != null) {
            stmt.bindLong(12, isLike ? 1L: 0L);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(14, summary);
        }

        String attachmentName = entity.getAttachmentName();
        if (attachmentName != null) {
            stmt.bindString(15, attachmentName);
        }
        // attachmentCount and publishTime are primitives and are bound unconditionally. An unset
        // Java int or long is 0, so it is stored as 0, not NULL.
        stmt.bindLong(16, entity.getAttachmentCount());
        stmt.bindLong(17, entity.getPublishTime());

        String publisher = entity.getPublisher();
        if (publisher != null) {
            stmt.bindString(18, publisher);
        }
        // flagged, voted, deletable and deleted are plain booleans and are always written as 1 or
        // 0, which keeps their NOT NULL columns filled.
        stmt.bindLong(19, entity.getFlagged() ? 1L: 0L);

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(20, remark);
        }
        stmt.bindLong(21, entity.getVoteType());

        String voteTopic = entity.getVoteTopic();
        if (voteTopic != null) {
            stmt.bindString(22, voteTopic);
        }
        stmt.bindLong(23, entity.getVoteLimit());
        stmt.bindLong(24, entity.isVoted() ? 1L: 0L);

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(25, state);
        }
        stmt.bindLong(26, entity.isDeletable() ? 1L: 0L);

        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(27, senderName);
        }
        stmt.bindLong(28, entity.getSenderRole());
        stmt.bindLong(29, entity.isDeleted() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, and offset is where that block
        // starts in the cursor. With offset 5 the key comes from column 5 and deleted from column
        // 33.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Bulletin readEntity(Cursor cursor, int offset) {
        // The constructor receives only ordinals 0 to 12; ordinals 13 to 28 are applied through
        // setters afterwards. A new column therefore needs either a constructor change or another
        // setter call here, as well as in the overload below.
        Bulletin entity = new Bulletin(
            cursor.getLong(offset + 0), // bulletinId
            cursor.getLong(offset + 1), // bulletinDatetime
            cursor.getString(offset + 2), // bulletinType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bulletinTitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bulletinContent
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // bulletinLikeCount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // thumbUrl
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // duration
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // htmlUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // urlList
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isRead
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isLike
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // status
        );
        // Nullable columns are tested with isNull before reading, since getInt and getShort return
        // primitives and cannot report NULL; the check keeps an absent value null in the entity.
        entity.setSummary(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAttachmentName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAttachmentCount(cursor.getInt(offset + 15));
        entity.setPublishTime(cursor.getLong(offset + 16));
        entity.setPublisher(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // getShort(...) != 0 turns the stored 1 or 0 back into a boolean. NOT NULL columns such as
        // this one skip the isNull test.
        entity.setFlagged(cursor.getShort(offset + 18) != 0);
        entity.setRemark(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVoteType(cursor.getInt(offset + 20));
        entity.setVoteTopic(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setVoteLimit(cursor.getInt(offset + 22));
        entity.setVoted(cursor.getShort(offset + 23) != 0);
        entity.setState(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setDeletable(cursor.getShort(offset + 25) != 0);
        entity.setSenderName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSenderRole(cursor.getInt(offset + 27));
        entity.setDeleted(cursor.getShort(offset + 28) != 0);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Bulletin entity, int offset) {
        // Overwrites every field of an existing entity, key included, from the same column layout,
        // so the instance ends up matching the row; nullable columns again become null where the
        // row holds NULL.
        entity.setBulletinId(cursor.getLong(offset + 0));
        entity.setBulletinDatetime(cursor.getLong(offset + 1));
        entity.setBulletinType(cursor.getString(offset + 2));
        entity.setBulletinTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBulletinContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBulletinLikeCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setThumbUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setHtmlUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUrlList(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsRead(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsLike(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setSummary(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAttachmentName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAttachmentCount(cursor.getInt(offset + 15));
        entity.setPublishTime(cursor.getLong(offset + 16));
        entity.setPublisher(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFlagged(cursor.getShort(offset + 18) != 0);
        entity.setRemark(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVoteType(cursor.getInt(offset + 20));
        entity.setVoteTopic(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setVoteLimit(cursor.getInt(offset + 22));
        entity.setVoted(cursor.getShort(offset + 23) != 0);
        entity.setState(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setDeletable(cursor.getShort(offset + 25) != 0);
        entity.setSenderName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSenderRole(cursor.getInt(offset + 27));
        entity.setDeleted(cursor.getShort(offset + 28) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Bulletin entity, long rowId) {
        // rowId is the id SQLite reports for the inserted row. Because BULLETIN_ID is the rowid it
        // equals that column, and storing it keeps the entity's key in step with the row.
        entity.setBulletinId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Bulletin entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getBulletinId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that Bulletin objects can be changed after creation,
        // which updateKeyAfterInsert and the setter-based readEntity overload depend on.
        return true;
    }
    
}
