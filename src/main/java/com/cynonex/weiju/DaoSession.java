package com.cynonex.weiju;

import android.database.sqlite.SQLiteDatabase;

import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.AlarmRecord;
import com.cynonex.weiju.db.base.Apartment;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.db.base.ArrivedRecord;
import com.cynonex.weiju.db.base.BillFeeRecord;
import com.cynonex.weiju.db.base.BillRecord;
import com.cynonex.weiju.db.base.Bulletin;
import com.cynonex.weiju.db.base.CallRecord;
import com.cynonex.weiju.db.base.Invitation;
import com.cynonex.weiju.db.base.InvitationUsage;
import com.cynonex.weiju.db.base.MonitorDevice;
import com.cynonex.weiju.db.base.PhotoFamily;
import com.cynonex.weiju.db.base.PhotoSquare;
import com.cynonex.weiju.db.base.RepairRecord;
import com.cynonex.weiju.db.base.ShowWindow;
import com.cynonex.weiju.db.base.Yellowpage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * Holds one DAO per table of the app's database (see DaoMaster).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig accountDaoConfig;
    private final DaoConfig alarmRecordDaoConfig;
    private final DaoConfig apartmentDaoConfig;
    private final DaoConfig apartmentInfoDaoConfig;
    private final DaoConfig arrivedRecordDaoConfig;
    private final DaoConfig billFeeRecordDaoConfig;
    private final DaoConfig billRecordDaoConfig;
    private final DaoConfig bulletinDaoConfig;
    private final DaoConfig callRecordDaoConfig;
    private final DaoConfig invitationDaoConfig;
    private final DaoConfig invitationUsageDaoConfig;
    private final DaoConfig monitorDeviceDaoConfig;
    private final DaoConfig photoFamilyRecordDaoConfig;
    private final DaoConfig photoSquareRecordDaoConfig;
    private final DaoConfig repairRecordDaoConfig;
    private final DaoConfig showWindowDaoConfig;
    private final DaoConfig yellowpageDaoConfig;

    private final AccountDao accountDao;
    private final AlarmRecordDao alarmRecordDao;
    private final ApartmentDao apartmentDao;
    private final ApartmentInfoDao apartmentInfoDao;
    private final ArrivedRecordDao arrivedRecordDao;
    private final BillFeeRecordDao billFeeRecordDao;
    private final BillRecordDao billRecordDao;
    private final BulletinDao bulletinDao;
    private final CallRecordDao callRecordDao;
    private final InvitationDao invitationDao;
    private final InvitationUsageDao invitationUsageDao;
    private final MonitorDeviceDao monitorDeviceDao;
    private final PhotoFamilyRecordDao photoFamilyRecordDao;
    private final PhotoSquareRecordDao photoSquareRecordDao;
    private final RepairRecordDao repairRecordDao;
    private final ShowWindowDao showWindowDao;
    private final YellowpageDao yellowpageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);
        accountDao = new AccountDao(accountDaoConfig, this);
        registerDao(Account.class, accountDao);

        alarmRecordDaoConfig = daoConfigMap.get(AlarmRecordDao.class).clone();
        alarmRecordDaoConfig.initIdentityScope(type);
        alarmRecordDao = new AlarmRecordDao(alarmRecordDaoConfig, this);
        registerDao(AlarmRecord.class, alarmRecordDao);

        apartmentDaoConfig = daoConfigMap.get(ApartmentDao.class).clone();
        apartmentDaoConfig.initIdentityScope(type);
        apartmentDao = new ApartmentDao(apartmentDaoConfig, this);
        registerDao(Apartment.class, apartmentDao);

        apartmentInfoDaoConfig = daoConfigMap.get(ApartmentInfoDao.class).clone();
        apartmentInfoDaoConfig.initIdentityScope(type);
        apartmentInfoDao = new ApartmentInfoDao(apartmentInfoDaoConfig, this);
        registerDao(ApartmentInfo.class, apartmentInfoDao);

        arrivedRecordDaoConfig = daoConfigMap.get(ArrivedRecordDao.class).clone();
        arrivedRecordDaoConfig.initIdentityScope(type);
        arrivedRecordDao = new ArrivedRecordDao(arrivedRecordDaoConfig, this);
        registerDao(ArrivedRecord.class, arrivedRecordDao);

        billFeeRecordDaoConfig = daoConfigMap.get(BillFeeRecordDao.class).clone();
        billFeeRecordDaoConfig.initIdentityScope(type);
        billFeeRecordDao = new BillFeeRecordDao(billFeeRecordDaoConfig, this);
        registerDao(BillFeeRecord.class, billFeeRecordDao);

        billRecordDaoConfig = daoConfigMap.get(BillRecordDao.class).clone();
        billRecordDaoConfig.initIdentityScope(type);
        billRecordDao = new BillRecordDao(billRecordDaoConfig, this);
        registerDao(BillRecord.class, billRecordDao);

        bulletinDaoConfig = daoConfigMap.get(BulletinDao.class).clone();
        bulletinDaoConfig.initIdentityScope(type);
        bulletinDao = new BulletinDao(bulletinDaoConfig, this);
        registerDao(Bulletin.class, bulletinDao);

        callRecordDaoConfig = daoConfigMap.get(CallRecordDao.class).clone();
        callRecordDaoConfig.initIdentityScope(type);
        callRecordDao = new CallRecordDao(callRecordDaoConfig, this);
        registerDao(CallRecord.class, callRecordDao);

        invitationDaoConfig = daoConfigMap.get(InvitationDao.class).clone();
        invitationDaoConfig.initIdentityScope(type);
        invitationDao = new InvitationDao(invitationDaoConfig, this);
        registerDao(Invitation.class, invitationDao);

        invitationUsageDaoConfig = daoConfigMap.get(InvitationUsageDao.class).clone();
        invitationUsageDaoConfig.initIdentityScope(type);
        invitationUsageDao = new InvitationUsageDao(invitationUsageDaoConfig, this);
        registerDao(InvitationUsage.class, invitationUsageDao);

        monitorDeviceDaoConfig = daoConfigMap.get(MonitorDeviceDao.class).clone();
        monitorDeviceDaoConfig.initIdentityScope(type);
        monitorDeviceDao = new MonitorDeviceDao(monitorDeviceDaoConfig, this);
        registerDao(MonitorDevice.class, monitorDeviceDao);

        photoFamilyRecordDaoConfig = daoConfigMap.get(PhotoFamilyRecordDao.class).clone();
        photoFamilyRecordDaoConfig.initIdentityScope(type);
        photoFamilyRecordDao = new PhotoFamilyRecordDao(photoFamilyRecordDaoConfig, this);
        registerDao(PhotoFamily.class, photoFamilyRecordDao);

        photoSquareRecordDaoConfig = daoConfigMap.get(PhotoSquareRecordDao.class).clone();
        photoSquareRecordDaoConfig.initIdentityScope(type);
        photoSquareRecordDao = new PhotoSquareRecordDao(photoSquareRecordDaoConfig, this);
        registerDao(PhotoSquare.class, photoSquareRecordDao);

        repairRecordDaoConfig = daoConfigMap.get(RepairRecordDao.class).clone();
        repairRecordDaoConfig.initIdentityScope(type);
        repairRecordDao = new RepairRecordDao(repairRecordDaoConfig, this);
        registerDao(RepairRecord.class, repairRecordDao);

        showWindowDaoConfig = daoConfigMap.get(ShowWindowDao.class).clone();
        showWindowDaoConfig.initIdentityScope(type);
        showWindowDao = new ShowWindowDao(showWindowDaoConfig, this);
        registerDao(ShowWindow.class, showWindowDao);

        yellowpageDaoConfig = daoConfigMap.get(YellowpageDao.class).clone();
        yellowpageDaoConfig.initIdentityScope(type);
        yellowpageDao = new YellowpageDao(yellowpageDaoConfig, this);
        registerDao(Yellowpage.class, yellowpageDao);
    }
    
    public void clear() {
        accountDaoConfig.getIdentityScope().clear();
        alarmRecordDaoConfig.getIdentityScope().clear();
        apartmentDaoConfig.getIdentityScope().clear();
        apartmentInfoDaoConfig.getIdentityScope().clear();
        arrivedRecordDaoConfig.getIdentityScope().clear();
        billFeeRecordDaoConfig.getIdentityScope().clear();
        billRecordDaoConfig.getIdentityScope().clear();
        bulletinDaoConfig.getIdentityScope().clear();
        callRecordDaoConfig.getIdentityScope().clear();
        invitationDaoConfig.getIdentityScope().clear();
        invitationUsageDaoConfig.getIdentityScope().clear();
        monitorDeviceDaoConfig.getIdentityScope().clear();
        photoFamilyRecordDaoConfig.getIdentityScope().clear();
        photoSquareRecordDaoConfig.getIdentityScope().clear();
        repairRecordDaoConfig.getIdentityScope().clear();
        showWindowDaoConfig.getIdentityScope().clear();
        yellowpageDaoConfig.getIdentityScope().clear();
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public AlarmRecordDao getAlarmRecordDao() {
        return alarmRecordDao;
    }

    public ApartmentDao getApartmentDao() {
        return apartmentDao;
    }

    public ApartmentInfoDao getApartmentInfoDao() {
        return apartmentInfoDao;
    }

    public ArrivedRecordDao getArrivedRecordDao() {
        return arrivedRecordDao;
    }

    public BillFeeRecordDao getBillFeeRecordDao() {
        return billFeeRecordDao;
    }

    public BillRecordDao getBillRecordDao() {
        return billRecordDao;
    }

    public BulletinDao getBulletinDao() {
        return bulletinDao;
    }

    public CallRecordDao getCallRecordDao() {
        return callRecordDao;
    }

    public InvitationDao getInvitationDao() {
        return invitationDao;
    }

    public InvitationUsageDao getInvitationUsageDao() {
        return invitationUsageDao;
    }

    public MonitorDeviceDao getMonitorDeviceDao() {
        return monitorDeviceDao;
    }

    public PhotoFamilyRecordDao getPhotoFamilyRecordDao() {
        return photoFamilyRecordDao;
    }

    public PhotoSquareRecordDao getPhotoSquareRecordDao() {
        return photoSquareRecordDao;
    }

    public RepairRecordDao getRepairRecordDao() {
        return repairRecordDao;
    }

    public ShowWindowDao getShowWindowDao() {
        return showWindowDao;
    }

    public YellowpageDao getYellowpageDao() {
        return yellowpageDao;
    }

}
