package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.RepairRecordDao;
import com.cynonex.weiju.RepairRecordDao.Properties;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.RepairRecord;

import java.util.List;

/**
 * Reads and writes the stored repair requests (RepairRecordDao). Lists come newest first.
 */
public class RepairRecordHelper extends DaoHelper<RepairRecord> {

    private static RepairRecordHelper instance;

    private RepairRecordHelper(RepairRecordDao dao) {
        super(dao);
    }

    public static synchronized RepairRecordHelper getInstance(Context context) {
        RepairRecordDao dao = DbManager.getSession(context).getRepairRecordDao();
        if (instance == null || instance.dao != dao) {
            instance = new RepairRecordHelper(dao);
        }
        return instance;
    }

    @Override
    public List<RepairRecord> getAll() {
        return builder().orderDesc(Properties.submitTime, Properties.repairId).list();
    }

    /**
     * The repairs done (status 3), those the "done" tab lists and offers to rate; "pending" as
     * the loader calls them: they wait for the resident's evaluation.
     */
    public List<RepairRecord> queryPending() {
        return builder().where(Properties.status.eq(3))
                .orderDesc(Properties.submitTime, Properties.repairId).list();
    }
}
