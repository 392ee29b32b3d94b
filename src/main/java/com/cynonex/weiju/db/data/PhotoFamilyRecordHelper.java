package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.PhotoFamilyRecordDao;
import com.cynonex.weiju.PhotoFamilyRecordDao.Properties;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.PhotoFamily;

import de.greenrobot.dao.query.QueryBuilder;
import java.util.List;

/**
 * Reads and writes the stored posts of the family album (PhotoFamilyRecordDao).
 */
public class PhotoFamilyRecordHelper extends DaoHelper<PhotoFamily> {

    private static PhotoFamilyRecordHelper instance;

    private PhotoFamilyRecordHelper(PhotoFamilyRecordDao dao) {
        super(dao);
    }

    public static synchronized PhotoFamilyRecordHelper getInstance(Context context) {
        PhotoFamilyRecordDao dao = DbManager.getSession(context).getPhotoFamilyRecordDao();
        if (instance == null || instance.dao != dao) {
            instance = new PhotoFamilyRecordHelper(dao);
        }
        return instance;
    }

    /** The posts, newest first. */
    @Override
    public List<PhotoFamily> getAll() {
        return builder().orderDesc(Properties.submitTime, Properties.recordId).list();
    }

    /** The post with the highest server id, or null when none is stored. */
    public PhotoFamily getLatest() {
        return first(builder().orderDesc(Properties.remoteId));
    }

    /** The newest post made at this time (in seconds), or null. */
    public PhotoFamily getByCreateTime(long time) {
        return first(builder().where(Properties.submitTime.eq(time)).orderDesc(Properties.recordId));
    }

    public PhotoFamily findByGroupKey(String groupKey) {
        return first(builder().where(Properties.groupId.eq(groupKey)));
    }

    /** Writes a stored post anew. */
    @Override
    public PhotoFamily update(PhotoFamily record) {
        dao.update(record);
        return record;
    }

    private static PhotoFamily first(QueryBuilder<PhotoFamily> builder) {
        List<PhotoFamily> list = builder.limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }
}
