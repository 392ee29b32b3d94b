/*
 * Provides one shared helper for the alarm table, built on the generic RecordHelper with the alarm
 * time, state and read columns.
 */
package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.AlarmRecordDao;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.RecordHelper;
import com.cynonex.weiju.db.base.AlarmRecord;

/**
 * Reads and writes the stored alarms (AlarmRecordDao).
 */
public class AlarmRecordHelper extends RecordHelper<AlarmRecord> {

    private static AlarmRecordHelper instance;

    private AlarmRecordHelper(AlarmRecordDao dao) {
        super(dao, AlarmRecordDao.Properties.time, AlarmRecordDao.Properties.state,
                AlarmRecordDao.Properties.read);
    }

    public static synchronized AlarmRecordHelper getInstance(Context context) {
        AlarmRecordDao dao = DbManager.getSession(context).getAlarmRecordDao();
        // Compares by identity: when the session hands out a different dao, the cached helper is
        // rebuilt around the new one. The method is synchronized, so two concurrent callers cannot
        // both build a helper.
        if (instance == null || instance.dao != dao) {
            instance = new AlarmRecordHelper(dao);
        }
        return instance;
    }
}
