/*
 * Loads and updates the local list of monitor devices; the caller picks an operation by loader id
 * and passes its inputs in the argument bundle. Each operation first checks the bundle, setting
 * result to NULL_BUNDLE or ERROR_EXTRAS and stopping when the bundle or a required key is missing.
 * The fetch operation sends a MonitorRequest whose MonitorDeviceCallback fills fetchResult and
 * result. It then merges that response into the local table through MonitorDeviceHelper and reads
 * the list back; the other operations work only on local data. Outputs are left in public fields
 * such as monitorDevices, currentMonitor and insertedCount, and result tells the caller whether
 * they were set.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.db.base.MonitorDevice;
import com.cynonex.weiju.db.data.MonitorDeviceHelper;
import com.cynonex.weiju.net.request.monitor.MonitorRequest;
import com.cynonex.weiju.net.response.monitor.MonitorItem;
import com.cynonex.weiju.net.response.monitor.MonitorListResponse;
import com.cynonex.weiju.result.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonitorDeviceTask extends BaseLoader {
    private static final String TAG = MonitorDeviceTask.class.getCanonicalName();

    public static String deviceIdKey = "device_id";// 设备ID
    public static String isOnlineKey = "is_online";// 是否在线

    public List<MonitorDevice> monitorDevices;
    public List<HashMap<String, Object>> monitorDeviceMaps;
    public long insertedCount;
    public MonitorDevice currentMonitor;
    /**
     * Set by MonitorDeviceCallback when the server answers; loadMonitors reads it right after
     * start returns.
     */
    MonitorListResponse fetchResult = null;

    public MonitorDeviceTask(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        // Ids map to operations: 321 fetches from the server, 322 rereads locally, 323 and 324 set
        // the online flag to true or false, 325 updates a snapshot URL by SIP number, and 327
        // looks up one device; any other id leaves result unchanged.
        switch (id) {
            case 321:
                loadMonitors();
                break;
            case 322:
                reloadMonitors();
                break;
            case 323:
                loadOnlineMonitor(true);
                break;
            case 324:
                loadOnlineMonitor(false);
                break;
            case 325:
                findMonitorBySip();
                break;
            case 327:
                loadMonitorById();
                break;
            default:
                break;
        }
    }

    private void loadMonitors() {
        // Requires extra.cursor, extra.begin.id and extra.monitor.is.incommonuse, checked in that
        // order; the first missing key sets ERROR_EXTRAS with its own message, and no request is
        // sent.
        if (mArguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
        } else if (!mArguments.containsKey("extra.cursor")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no cursor");
        } else {
            mArguments.getInt("extra.cursor");
            if (!mArguments.containsKey("extra.begin.id")) {
                result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            } else {
                int id = mArguments.getInt("extra.begin.id");
                if (!mArguments.containsKey("extra.monitor.is.incommonuse")) {
                    result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no monitorID");
                } else {
                    boolean isCommonUse = mArguments.getBoolean("extra.monitor.is.incommonuse");
                    MonitorRequest request = new MonitorRequest();
                    // The callback writes fetchResult and result on this task, so the check below
                    // depends on start having returned after the callback ran; if result is not
                    // valid, nothing is saved and monitorDevices is not read.
                    request.setCallback(new MonitorDeviceCallback(this, request));
                    start(request);
                    if (result.isValid()) {
                        // The server list is merged before the read, so the returned list already
                        // includes any devices the response added.
                        saveMonitorList(fetchResult);
                        MonitorDeviceHelper helper = MonitorDeviceHelper.getInstance(context);
                        // Both branches pass the begin id itself as the first argument, since the
                        // first branch runs only when it is 0; isCommonUse picks getCommonDevices
                        // instead of getDevices.
                        if (id == 0) {
                            if (isCommonUse == false)
                                monitorDevices = helper.getDevices(0, Integer.MAX_VALUE, false);
                            else
                                monitorDevices = helper.getCommonDevices(0, Integer.MAX_VALUE, false);
                        } else {
                            if (isCommonUse == false) {
                                monitorDevices = helper.getDevices(id, Integer.MAX_VALUE, false);
                            } else
                                monitorDevices = helper.getCommonDevices(id, Integer.MAX_VALUE, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the local id for a SIP number straight through MonitorDeviceHelper; no task state
     * is touched, so it can be called without running the loader.
     */
    public static long getMonitorId(Context context, String sipnum) {
        MonitorDeviceHelper helper = MonitorDeviceHelper.getInstance(context);
        return helper.getIdBySipNumber(sipnum);
    }

    /**
     * Reports whether any local monitor has this SIP number, also without touching task state.
     */
    public static boolean hasMonitor(Context context, String sipnum) {
        MonitorDeviceHelper helper = MonitorDeviceHelper.getInstance(context);
        return helper.containsSipNumber(sipnum);
    }

    /**
     * Rereads the device or common-use list from the local table without contacting the server,
     * then sets SUCCESS; only extra.monitor.is.incommonuse is required.
     */
    private void reloadMonitors() {
        if (mArguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
        } else {
            if (!mArguments.containsKey("extra.monitor.is.incommonuse")) {
                result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no incommonuse");
            } else {
                boolean isCommonUse = mArguments.getBoolean("extra.monitor.is.incommonuse");
                MonitorDeviceHelper helper = MonitorDeviceHelper.getInstance(context);
                if (isCommonUse == false)
                    monitorDevices = helper.getDevices(0, Integer.MAX_VALUE, false);
                else
                    monitorDevices = helper.getCommonDevices(0, Integer.MAX_VALUE, false);
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
            }
        }
    }

    /**
     * result is set to SUCCESS whatever findById returns, so the caller must inspect
     * currentMonitor itself.
     */
    private void loadMonitorById() {
        if (mArguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
        } else {
            if (!mArguments.containsKey("extra.monitor.id")) {
                result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no monitorID");
            } else {
                long monitorId = mArguments.getLong("extra.monitor.id");
                MonitorDeviceHelper helper = MonitorDeviceHelper.getInstance(context);
                currentMonitor = helper.findById(monitorId);
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
            }
        }
    }

    /**
     * Sets one device's online flag, then rereads the list chosen by extra.monitor.view: 81
     * selects the common-use list, and any other value selects the full list.
     */
    private void loadOnlineMonitor(boolean isOnline) {
        if (mArguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
        } else {
            if (!mArguments.containsKey("extra.monitor.id")) {
                result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no monitorID");
            } else {
                long monitorId = mArguments.getLong("extra.monitor.id");
                if (!mArguments.containsKey("extra.monitor.view")) {
                    result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no monitor view");
                } else {
                    int monitorView = mArguments.getInt("extra.monitor.view");
                    MonitorDeviceHelper helper = MonitorDeviceHelper.getInstance(context);
                    // A null return from updateOnline sets FAILED and leaves monitorDevices as it
                    // was.
                    MonitorDevice monitor = helper.updateOnline(monitorId, isOnline);
                    if (monitor != null) {
                        if (monitorView == 81)
                            monitorDevices = helper.getCommonDevices(0, Integer.MAX_VALUE, false);
                        else
                            monitorDevices = helper.getDevices(0, Integer.MAX_VALUE, false);
                        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
                    } else {
                        result = new ServiceException(ServiceException.ResultCode.FAILED);
                    }
                }
            }
        }
    }

    /**
     * Updates the snapshot URL of the device with the given SIP number, then rereads a list the
     * same way loadOnlineMonitor does; the sipnum, snapurl and view keys must all be present.
     */
    private void findMonitorBySip() {
        if (mArguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
        } else {
            if (!mArguments.containsKey("extra.monitor.sipnum")) {
                result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no sipnum");
            } else {
                String sipnum = mArguments.getString("extra.monitor.sipnum");
                if (!mArguments.containsKey("extra.monitor.snapurl")) {
                    result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no snapurl");
                } else {
                    String snapUrl = mArguments.getString("extra.monitor.snapurl");
                    if (!mArguments.containsKey("extra.monitor.view")) {
                        result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no monitor view");
                    } else {
                        int monitorView = mArguments.getInt("extra.monitor.view");
                        MonitorDeviceHelper helper = MonitorDeviceHelper.getInstance(context);
                        // A null return sets FAILED; the list is reread only after a successful
                        // update.
                        MonitorDevice monitor = helper.updateSnapUrl(sipnum, snapUrl);
                        if (monitor != null) {
                            if (monitorView == 81)
                                monitorDevices = helper.getCommonDevices(0, Integer.MAX_VALUE, false);
                            else
                                monitorDevices = helper.getDevices(0, Integer.MAX_VALUE, false);
                            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
                        } else {
                            result = new ServiceException(ServiceException.ResultCode.FAILED);
                        }
                    }
                }
            }
        }
    }

    // Merges the server list into the local monitor table; new devices are counted.
    private void saveMonitorList(MonitorListResponse response) {
        // A null response leaves the table and insertedCount untouched.
        if (response != null) {
            int count = response.getCount();
            insertedCount = 0;
            MonitorDeviceHelper helper = MonitorDeviceHelper.getInstance(context);
            // A count of 0 still passes, so an empty response opens and closes a sync with an
            // empty save; a negative count skips the merge.
            if (count >= 0) {
                List<MonitorItem> items = response.getItems();
                List<MonitorDevice> modules = new ArrayList<MonitorDevice>();
                // beginSync and endSync bracket the per-item lookups and the single saveAll.
                helper.beginSync();
                for (MonitorItem item : items) {
                    MonitorDevice module = helper.findById(item.getId());
                    // A device id not yet in the table becomes a new row with commonUse false and
                    // adds to insertedCount; for example, a response of 5 items of which 2 are
                    // unknown ends with insertedCount 2.
                    if (module == null) {
                        module = new MonitorDevice();
                        module.setMonitorId(item.getId());
                        module.setName(item.getName());
                        module.setSipNumber(item.getSipNumber());
                        module.setSnapUrl(item.getSnapUrl());
                        module.setCommunity(item.getCommunity());
                        module.setLocation(item.getLocation());
                        module.setViewType(8805);
                        module.setOnline(item.isOnline());
                        module.setCommonUse(false);
                        insertedCount++;
                    } else {
                        // Existing rows get their server fields and view type refreshed, but
                        // commonUse is not touched, so the stored flag survives a resync.
                        module.setName(item.getName());
                        module.setSipNumber(item.getSipNumber());
                        module.setSnapUrl(item.getSnapUrl());
                        module.setCommunity(item.getCommunity());
                        module.setLocation(item.getLocation());
                        module.setOnline(item.isOnline());
                        module.setViewType(8805);
                    }
                    modules.add(module);
                }
                helper.saveAll(modules);
                helper.endSync();
            }
        }
    }
}
