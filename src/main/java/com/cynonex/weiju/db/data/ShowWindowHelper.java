/*
 * Keeps one shared helper over the show window table and replaces getAll so the pictures come back
 * sorted.
 */
package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.ShowWindowDao;
import com.cynonex.weiju.ShowWindowDao.Properties;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.ShowWindow;

import java.util.List;

/**
 * Reads and writes the stored show window pictures (ShowWindowDao).
 */
public class ShowWindowHelper extends DaoHelper<ShowWindow> {

    private static ShowWindowHelper instance;

    private ShowWindowHelper(ShowWindowDao dao) {
        super(dao);
    }

    public static synchronized ShowWindowHelper getInstance(Context context) {
        ShowWindowDao dao = DbManager.getSession(context).getShowWindowDao();
        if (instance == null || instance.dao != dao) {
            instance = new ShowWindowHelper(dao);
        }
        return instance;
    }

    /** The pictures in their display order. */
    @Override
    public List<ShowWindow> getAll() {
        // Sorts by the order column, with ties settled by ascending id; for example orders 2, 1, 1
        // with ids 5, 9, 7 list as ids 7, 9, 5.
        return builder().orderAsc(Properties.order, Properties.showWindowId).list();
    }
}
