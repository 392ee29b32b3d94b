/*
 * Keeps one shared helper over the bill fee table and adds a query and a bulk delete that select
 * fees by the id of their bill.
 */
package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.BillFeeRecordDao;
import com.cynonex.weiju.BillFeeRecordDao.Properties;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.BillFeeRecord;

import java.util.List;

/**
 * Reads and writes the stored fees of the bills (BillFeeRecordDao).
 */
public class BillFeeRecordHelper extends DaoHelper<BillFeeRecord> {

    private static BillFeeRecordHelper instance;

    private BillFeeRecordHelper(BillFeeRecordDao dao) {
        super(dao);
    }

    public static synchronized BillFeeRecordHelper getInstance(Context context) {
        BillFeeRecordDao dao = DbManager.getSession(context).getBillFeeRecordDao();
        // A new helper is built when the session returns another DAO object than the one the
        // cached helper holds.
        if (instance == null || instance.dao != dao) {
            instance = new BillFeeRecordHelper(dao);
        }
        return instance;
    }

    /** The fees of one bill in the order they were stored. */
    public List<BillFeeRecord> loadByBill(long billId) {
        return builder().where(Properties.billId.eq(billId)).orderAsc(Properties.id).list();
    }

    public void deleteByBill(long billId) {
        // Removes every fee of the bill in one delete statement without loading the rows; fee
        // entities already loaded stay in the session's identity scope rather than being detached.
        builder().where(Properties.billId.eq(billId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
