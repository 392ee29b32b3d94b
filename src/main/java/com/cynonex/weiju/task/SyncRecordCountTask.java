/*
 * Counts the locally stored alarm, arrival and call records and returns them in recordCounts under
 * the keys alarm, arrived and call. Only loader id 16 does work, and it requires the
 * extra.sync_server key in the bundle.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.db.data.AlarmRecordHelper;
import com.cynonex.weiju.db.data.ArrivedRecordHelper;
import com.cynonex.weiju.db.data.CallRecordHelper;
import com.cynonex.weiju.result.ServiceException;

import java.util.HashMap;

public class SyncRecordCountTask extends BaseLoader {
    private static final String TAG = SyncRecordCountTask.class.getCanonicalName();

    public HashMap<String, Long> recordCounts;
    public long lastSyncId;

    public SyncRecordCountTask(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        switch (id) {
            case 16:
                countRecords();
                break;
            default:
                break;
        }
    }

    private void countRecords() {
        if (mArguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
        } else if (!mArguments.containsKey("extra.sync_server")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no sync_server");
        } else {
            mArguments.getBoolean("extra.sync_server");
            // A fresh map is built on each run, so counts from an earlier run are not carried
            // over.
            recordCounts = new HashMap<String, Long>();
            long alarmCount = countAlarms();
            long arrivedCount = countArrived();
            long callCount = countCalls();
            // -1 marks a record type whose helper getInstance did not supply; that key is left out
            // of the map, and result is still SUCCESS.
            if (alarmCount != -1) {
                recordCounts.put("alarm", alarmCount);
            }
            if (arrivedCount != -1) {
                recordCounts.put("arrived", arrivedCount);
            }
            if (callCount != -1) {
                recordCounts.put("call", callCount);
            }
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        }
    }

    private long countAlarms() {
        AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
        // Returns -1 when getInstance gives null, so countRecords can skip the key; the other two
        // counters follow the same rule.
        return helper != null ? helper.getCount() : -1;
    }

    private long countArrived() {
        ArrivedRecordHelper helper = ArrivedRecordHelper.getInstance(context);
        return helper != null ? helper.getCount() : -1;
    }

    private long countCalls() {
        CallRecordHelper helper = CallRecordHelper.getInstance(context);
        return helper != null ? helper.getCount() : -1;
    }
}
