package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.PhotoSquareRecordDao;
import com.cynonex.weiju.PhotoSquareRecordDao.Properties;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.PhotoSquare;

import de.greenrobot.dao.query.QueryBuilder;
import java.util.List;

/**
 * Reads and writes the stored posts of the photo square (PhotoSquareRecordDao).
 */
public class PhotoSquareRecordHelper extends DaoHelper<PhotoSquare> {

    private static PhotoSquareRecordHelper instance;

    private PhotoSquareRecordHelper(PhotoSquareRecordDao dao) {
        super(dao);
    }

    public static synchronized PhotoSquareRecordHelper getInstance(Context context) {
        PhotoSquareRecordDao dao = DbManager.getSession(context).getPhotoSquareRecordDao();
        if (instance == null || instance.dao != dao) {
            instance = new PhotoSquareRecordHelper(dao);
        }
        return instance;
    }

    /** The posts, newest first. */
    @Override
    public List<PhotoSquare> getAll() {
        return builder().orderDesc(Properties.submitTime, Properties.recordId).list();
    }

    /** The post with the highest server id, or null when none is stored. */
    public PhotoSquare getLatest() {
        return first(builder().orderDesc(Properties.remoteId));
    }

    /** The newest post made at this time (in seconds), or null. */
    public PhotoSquare getByCreateTime(long time) {
        return first(builder().where(Properties.submitTime.eq(time)).orderDesc(Properties.recordId));
    }

    public PhotoSquare findByGroupKey(String groupKey) {
        return first(builder().where(Properties.groupId.eq(groupKey)));
    }

    /** Writes a stored post anew. */
    @Override
    public PhotoSquare update(PhotoSquare record) {
        dao.update(record);
        return record;
    }

    private static PhotoSquare first(QueryBuilder<PhotoSquare> builder) {
        List<PhotoSquare> list = builder.limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The posts of one account, newest first. */
    public List<PhotoSquare> getByAccount(String accountKey) {
        return builder().where(Properties.accountKey.eq(accountKey))
                .orderDesc(Properties.submitTime, Properties.recordId).list();
    }
}
