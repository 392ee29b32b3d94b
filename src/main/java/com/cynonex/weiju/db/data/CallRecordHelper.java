/*
 * Keeps one shared helper over the door call table; its RecordHelper base is given the call time,
 * status and read columns to work with.
 */
package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.CallRecordDao;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.RecordHelper;
import com.cynonex.weiju.db.base.CallRecord;

/**
 * Reads and writes the stored door calls (CallRecordDao).
 */
public class CallRecordHelper extends RecordHelper<CallRecord> {

    private static CallRecordHelper instance;

    private CallRecordHelper(CallRecordDao dao) {
        // The columns are passed in the order time, state, read, as BulletinHelper and
        // ArrivedRecordHelper pass theirs.
        super(dao, CallRecordDao.Properties.callDatetime, CallRecordDao.Properties.status,
                CallRecordDao.Properties.isRead);
    }

    public static synchronized CallRecordHelper getInstance(Context context) {
        CallRecordDao dao = DbManager.getSession(context).getCallRecordDao();
        if (instance == null || instance.dao != dao) {
            instance = new CallRecordHelper(dao);
        }
        return instance;
    }
}
