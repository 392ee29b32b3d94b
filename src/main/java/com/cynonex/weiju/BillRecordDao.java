package com.cynonex.weiju;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.weiju.db.base.BillRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "bill_record".
*/
public class BillRecordDao extends AbstractDao<BillRecord, Long> {

    public static final String TABLENAME = "bill_record";

    /**
     * Properties of entity BillRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, long.class, "id", true, "ID");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property period = new Property(2, String.class, "period", false, "PERIOD");
        public final static Property deadline = new Property(3, long.class, "deadline", false, "DEADLINE");
        public final static Property createTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property amount = new Property(5, double.class, "amount", false, "AMOUNT");
        public final static Property paidAmount = new Property(6, double.class, "paidAmount", false, "PAID_AMOUNT");
        public final static Property owedAmount = new Property(7, double.class, "owedAmount", false, "OWED_AMOUNT");
        public final static Property penalty = new Property(8, double.class, "penalty", false, "PENALTY");
        public final static Property discount = new Property(9, double.class, "discount", false, "DISCOUNT");
        public final static Property deposit = new Property(10, double.class, "deposit", false, "DEPOSIT");
        public final static Property balance = new Property(11, double.class, "balance", false, "BALANCE");
        public final static Property payable = new Property(12, double.class, "payable", false, "PAYABLE");
        public final static Property status = new Property(13, int.class, "status", false, "STATUS");
    };


    public BillRecordDao(DaoConfig config) {
        super(config);
    }
    
    public BillRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'bill_record' (" + //
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'PERIOD' TEXT," + // 2: period
                "'DEADLINE' INTEGER NOT NULL ," + // 3: deadline
                "'CREATE_TIME' INTEGER NOT NULL ," + // 4: createTime
                "'AMOUNT' REAL NOT NULL ," + // 5: amount
                "'PAID_AMOUNT' REAL NOT NULL ," + // 6: paidAmount
                "'OWED_AMOUNT' REAL NOT NULL ," + // 7: owedAmount
                "'PENALTY' REAL NOT NULL ," + // 8: penalty
                "'DISCOUNT' REAL NOT NULL ," + // 9: discount
                "'DEPOSIT' REAL NOT NULL ," + // 10: deposit
                "'BALANCE' REAL NOT NULL ," + // 11: balance
                "'PAYABLE' REAL NOT NULL ," + // 12: payable
                "'STATUS' INTEGER NOT NULL);"); // 13: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'bill_record'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BillRecord entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String period = entity.getPeriod();
        if (period != null) {
            stmt.bindString(3, period);
        }
        stmt.bindLong(4, entity.getDeadline());
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindDouble(6, entity.getAmount());
        stmt.bindDouble(7, entity.getPaidAmount());
        stmt.bindDouble(8, entity.getOwedAmount());
        stmt.bindDouble(9, entity.getPenalty());
        stmt.bindDouble(10, entity.getDiscount());
        stmt.bindDouble(11, entity.getDeposit());
        stmt.bindDouble(12, entity.getBalance());
        stmt.bindDouble(13, entity.getPayable());
        stmt.bindLong(14, entity.getStatus());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BillRecord readEntity(Cursor cursor, int offset) {
        BillRecord entity = new BillRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BillRecord entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPeriod(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeadline(cursor.getLong(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setAmount(cursor.getDouble(offset + 5));
        entity.setPaidAmount(cursor.getDouble(offset + 6));
        entity.setOwedAmount(cursor.getDouble(offset + 7));
        entity.setPenalty(cursor.getDouble(offset + 8));
        entity.setDiscount(cursor.getDouble(offset + 9));
        entity.setDeposit(cursor.getDouble(offset + 10));
        entity.setBalance(cursor.getDouble(offset + 11));
        entity.setPayable(cursor.getDouble(offset + 12));
        entity.setStatus(cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BillRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BillRecord entity) {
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
