package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.MonitorDeviceDao;
import com.cynonex.weiju.MonitorDeviceDao.Properties;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.MonitorDevice;

import de.greenrobot.dao.query.QueryBuilder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes the stored door stations and cameras (MonitorDeviceDao). A full list from the
 * server is merged between beginSync and endSync: the devices it no longer names are removed.
 */
public class MonitorDeviceHelper extends DaoHelper<MonitorDevice> {

    private static MonitorDeviceHelper instance;

    private MonitorDeviceHelper(MonitorDeviceDao dao) {
        super(dao);
    }

    public static synchronized MonitorDeviceHelper getInstance(Context context) {
        MonitorDeviceDao dao = DbManager.getSession(context).getMonitorDeviceDao();
        if (instance == null || instance.dao != dao) {
            instance = new MonitorDeviceHelper(dao);
        }
        return instance;
    }

    private Set<Long> syncedIds;

    /** The id of the device with this SIP number, or 0 when none has it. */
    public long getIdBySipNumber(String sipNumber) {
        MonitorDevice device = findBySipNumber(sipNumber);
        return device == null ? 0L : device.getMonitorId();
    }

    public boolean containsSipNumber(String sipNumber) {
        return findBySipNumber(sipNumber) != null;
    }

    private MonitorDevice findBySipNumber(String sipNumber) {
        List<MonitorDevice> list = builder().where(Properties.monitorSipNum.eq(sipNumber)).limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Devices with ids from begin to end, both included; desc puts the highest id first. */
    public List<MonitorDevice> getDevices(long begin, long end, boolean desc) {
        return order(builder().where(Properties.monitorId.between(begin, end)), desc);
    }

    /** Like getDevices, limited to the devices marked for common use. */
    public List<MonitorDevice> getCommonDevices(long begin, long end, boolean desc) {
        return order(builder().where(Properties.monitorId.between(begin, end),
                Properties.isIncommonUse.eq(true)), desc);
    }

    private static List<MonitorDevice> order(QueryBuilder<MonitorDevice> builder, boolean desc) {
        return (desc ? builder.orderDesc(Properties.monitorId) : builder.orderAsc(Properties.monitorId))
                .list();
    }

    /** Stores the online state of a device and returns it, or null when no device has the id. */
    public MonitorDevice updateOnline(long monitorId, boolean online) {
        MonitorDevice device = findById(monitorId);
        if (device != null) {
            device.setOnline(online);
            dao.update(device);
        }
        return device;
    }

    /** Stores the snapshot of the device with this SIP number and returns it, or null. */
    public MonitorDevice updateSnapUrl(String sipNumber, String snapUrl) {
        MonitorDevice device = findBySipNumber(sipNumber);
        if (device != null) {
            device.setSnapUrl(snapUrl);
            dao.update(device);
        }
        return device;
    }

    /** Starts a merge: the devices saved until endSync are the ones that remain. */
    public synchronized void beginSync() {
        syncedIds = new HashSet<Long>();
    }

    @Override
    public synchronized void saveAll(Iterable<MonitorDevice> devices) {
        super.saveAll(devices);
        if (syncedIds != null) {
            for (MonitorDevice device : devices) {
                syncedIds.add(device.getMonitorId());
            }
        }
    }

    /** Ends a merge by removing the devices not saved since beginSync. */
    public synchronized void endSync() {
        if (syncedIds != null) {
            builder().where(Properties.monitorId.notIn(syncedIds)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            syncedIds = null;
        }
    }
}
