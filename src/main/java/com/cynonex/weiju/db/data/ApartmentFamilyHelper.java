/*
 * Gives one shared helper over the apartment table of the current database session; all reading
 * and writing comes from DaoHelper.
 */
package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.ApartmentDao;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.Apartment;

/**
 * Reads and writes the stored apartments the home device can be bound to (ApartmentDao).
 */
public class ApartmentFamilyHelper extends DaoHelper<Apartment> {

    private static ApartmentFamilyHelper instance;

    private ApartmentFamilyHelper(ApartmentDao dao) {
        super(dao);
    }

    public static synchronized ApartmentFamilyHelper getInstance(Context context) {
        ApartmentDao dao = DbManager.getSession(context).getApartmentDao();
        // The cached helper is rebuilt when the session hands out a different DAO object, so it
        // never keeps working on a DAO the session has replaced.
        if (instance == null || instance.dao != dao) {
            instance = new ApartmentFamilyHelper(dao);
        }
        return instance;
    }
}
