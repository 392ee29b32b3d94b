package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.ArrivedRecordDao;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.RecordHelper;
import com.cynonex.weiju.db.base.ArrivedRecord;

/**
 * Reads and writes the stored visitor arrivals (ArrivedRecordDao).
 */
public class ArrivedRecordHelper extends RecordHelper<ArrivedRecord> {

    private static ArrivedRecordHelper instance;

    private ArrivedRecordHelper(ArrivedRecordDao dao) {
        super(dao, ArrivedRecordDao.Properties.time, ArrivedRecordDao.Properties.syncState,
                ArrivedRecordDao.Properties.read);
    }

    public static synchronized ArrivedRecordHelper getInstance(Context context) {
        ArrivedRecordDao dao = DbManager.getSession(context).getArrivedRecordDao();
        if (instance == null || instance.dao != dao) {
            instance = new ArrivedRecordHelper(dao);
        }
        return instance;
    }

    /** Whether a record was confirmed locally and waits to be sent to the server (sync state 2). */
    public boolean hasDirty() {
        return builder().where(ArrivedRecordDao.Properties.syncState.eq(2)).count() > 0;
    }
}
