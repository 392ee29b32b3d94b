/*
 * Keeps one shared helper over the apartment info table, with a lookup by apartment id and a bulk
 * delete of all rows that belong to one device.
 */
package com.cynonex.weiju.db.user;

import android.content.Context;

import com.cynonex.weiju.ApartmentInfoDao;
import com.cynonex.weiju.ApartmentInfoDao.Properties;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.ApartmentInfo;

import java.util.List;

/**
 * Reads and writes the stored apartments of the account and users bound to the home device
 * (ApartmentInfoDao, the "user" table).
 */
public class UserHelper extends DaoHelper<ApartmentInfo> {

    private static UserHelper instance;

    private UserHelper(ApartmentInfoDao dao) {
        super(dao);
    }

    public static synchronized UserHelper getInstance(Context context) {
        ApartmentInfoDao dao = DbManager.getSession(context).getApartmentInfoDao();
        if (instance == null || instance.dao != dao) {
            instance = new UserHelper(dao);
        }
        return instance;
    }

    public ApartmentInfo findByApartmentId(String apartmentId) {
        // With no order set, any one of several rows sharing the apartment id may be returned;
        // when no row matches, the method gives null.
        List<ApartmentInfo> list = builder().where(Properties.apartmentId.eq(apartmentId)).limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteByDeviceId(String deviceId) {
        // Removes every row of that device in one delete statement; entities already loaded keep
        // living in the session's identity scope.
        builder().where(Properties.deviceId.eq(deviceId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
