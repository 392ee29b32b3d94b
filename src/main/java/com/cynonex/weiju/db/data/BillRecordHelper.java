/*
 * Keeps one shared helper over the bill table; all reads and writes come from DaoHelper.
 */
package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.BillRecordDao;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.BillRecord;

/**
 * Reads and writes the stored bills (BillRecordDao).
 */
public class BillRecordHelper extends DaoHelper<BillRecord> {

    private static BillRecordHelper instance;

    private BillRecordHelper(BillRecordDao dao) {
        super(dao);
    }

    public static synchronized BillRecordHelper getInstance(Context context) {
        BillRecordDao dao = DbManager.getSession(context).getBillRecordDao();
        // Replaced when the session's DAO object changes, so the helper follows the session in
        // use.
        if (instance == null || instance.dao != dao) {
            instance = new BillRecordHelper(dao);
        }
        return instance;
    }
}
