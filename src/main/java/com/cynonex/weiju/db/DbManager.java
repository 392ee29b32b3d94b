package com.cynonex.weiju.db;

import android.content.Context;

import com.cynonex.weiju.DaoMaster;
import com.cynonex.weiju.DaoSession;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Opens the app's one database ("weiju.db", see DaoMaster for the tables) once per application and
 * hands out its DAO session. Every db helper's getInstance(Context) takes its DAOs from here.
 */
public final class DbManager {

    public static final String DATABASE_NAME = "weiju.db";

    private static DbManager instance;

    private final Context appContext;
    private final DaoSession session;

    private DbManager(Context appContext) {
        this.appContext = appContext;
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(appContext, DATABASE_NAME, null);
        // No identity scope: every query hands out its own objects, so a caller that changes a
        // record changes nothing another caller holds until it is saved.
        session = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
    }

    /** The session on the database of the application the context belongs to. */
    public static synchronized DaoSession getSession(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || instance.appContext != appContext) {
            instance = new DbManager(appContext);
        }
        return instance.session;
    }
}
