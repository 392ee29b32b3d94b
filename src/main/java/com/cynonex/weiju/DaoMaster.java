package com.cynonex.weiju;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs, creates and drops their tables, and
 * opens sessions on the database that its OpenHelper opens.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AccountDao.createTable(db, ifNotExists);
        AlarmRecordDao.createTable(db, ifNotExists);
        ApartmentDao.createTable(db, ifNotExists);
        ApartmentInfoDao.createTable(db, ifNotExists);
        ArrivedRecordDao.createTable(db, ifNotExists);
        BillFeeRecordDao.createTable(db, ifNotExists);
        BillRecordDao.createTable(db, ifNotExists);
        BulletinDao.createTable(db, ifNotExists);
        CallRecordDao.createTable(db, ifNotExists);
        InvitationDao.createTable(db, ifNotExists);
        InvitationUsageDao.createTable(db, ifNotExists);
        MonitorDeviceDao.createTable(db, ifNotExists);
        PhotoFamilyRecordDao.createTable(db, ifNotExists);
        PhotoSquareRecordDao.createTable(db, ifNotExists);
        RepairRecordDao.createTable(db, ifNotExists);
        ShowWindowDao.createTable(db, ifNotExists);
        YellowpageDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AccountDao.dropTable(db, ifExists);
        AlarmRecordDao.dropTable(db, ifExists);
        ApartmentDao.dropTable(db, ifExists);
        ApartmentInfoDao.dropTable(db, ifExists);
        ArrivedRecordDao.dropTable(db, ifExists);
        BillFeeRecordDao.dropTable(db, ifExists);
        BillRecordDao.dropTable(db, ifExists);
        BulletinDao.dropTable(db, ifExists);
        CallRecordDao.dropTable(db, ifExists);
        InvitationDao.dropTable(db, ifExists);
        InvitationUsageDao.dropTable(db, ifExists);
        MonitorDeviceDao.dropTable(db, ifExists);
        PhotoFamilyRecordDao.dropTable(db, ifExists);
        PhotoSquareRecordDao.dropTable(db, ifExists);
        RepairRecordDao.dropTable(db, ifExists);
        ShowWindowDao.dropTable(db, ifExists);
        YellowpageDao.dropTable(db, ifExists);
    }
    
    /**
     * Opens the database, creating the tables on first use. An older schema is dropped and
     * created again: every table is a cache of what the server holds, so it is synced anew.
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
                    + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AccountDao.class);
        registerDaoClass(AlarmRecordDao.class);
        registerDaoClass(ApartmentDao.class);
        registerDaoClass(ApartmentInfoDao.class);
        registerDaoClass(ArrivedRecordDao.class);
        registerDaoClass(BillFeeRecordDao.class);
        registerDaoClass(BillRecordDao.class);
        registerDaoClass(BulletinDao.class);
        registerDaoClass(CallRecordDao.class);
        registerDaoClass(InvitationDao.class);
        registerDaoClass(InvitationUsageDao.class);
        registerDaoClass(MonitorDeviceDao.class);
        registerDaoClass(PhotoFamilyRecordDao.class);
        registerDaoClass(PhotoSquareRecordDao.class);
        registerDaoClass(RepairRecordDao.class);
        registerDaoClass(ShowWindowDao.class);
        registerDaoClass(YellowpageDao.class);
    }
    
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
