/*
 * Keeps one shared helper over the yellow page table and replaces getAll with a list sorted for
 * display.
 */
package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.YellowpageDao;
import com.cynonex.weiju.YellowpageDao.Properties;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.Yellowpage;

import java.util.List;

/**
 * Reads and writes the stored yellow pages (YellowpageDao).
 */
public class YellowpageHelper extends DaoHelper<Yellowpage> {

    private static YellowpageHelper instance;

    private YellowpageHelper(YellowpageDao dao) {
        super(dao);
    }

    public static synchronized YellowpageHelper getInstance(Context context) {
        YellowpageDao dao = DbManager.getSession(context).getYellowpageDao();
        if (instance == null || instance.dao != dao) {
            instance = new YellowpageHelper(dao);
        }
        return instance;
    }

    /** The entries in their sort order. */
    @Override
    public List<Yellowpage> getAll() {
        // Ascending sortIndex, with ties settled by the id; for example sortIndex 0, 0, 3 with ids
        // 4, 2, 1 come out as ids 2, 4, 1.
        return builder().orderAsc(Properties.sortIndex, Properties.id).list();
    }
}
