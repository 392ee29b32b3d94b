/*
 * Keeps one shared bulletin helper whose RecordHelper base is told which columns hold the bulletin
 * time, state and read flag, and adds two yes-or-no checks on top of it.
 */
package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.BulletinDao;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.RecordHelper;
import com.cynonex.weiju.db.base.Bulletin;

/**
 * Reads and writes the stored bulletins (BulletinDao).
 */
public class BulletinHelper extends RecordHelper<Bulletin> {

    private static BulletinHelper instance;

    private BulletinHelper(BulletinDao dao) {
        super(dao, BulletinDao.Properties.bulletinDatetime, BulletinDao.Properties.state,
                BulletinDao.Properties.isRead);
    }

    public static synchronized BulletinHelper getInstance(Context context) {
        BulletinDao dao = DbManager.getSession(context).getBulletinDao();
        if (instance == null || instance.dao != dao) {
            instance = new BulletinHelper(dao);
        }
        return instance;
    }

    /** Whether any bulletin is stored. */
    public boolean hasBulletins() {
        // Counts every row the records() query of RecordHelper selects; zero rows gives false.
        return records().count() > 0;
    }

    /** Whether a stored bulletin is unread. */
    public boolean hasUnread() {
        // Rests on getCount from RecordHelper; any count above zero gives true.
        return getCount() > 0;
    }
}
