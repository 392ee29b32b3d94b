package com.cynonex.weiju.net.request.alarm;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.alarm.AlarmRecordInfo;

/**
 * Asks for the details of the alarm record a push message announced.
 */
public class PageQueryAlarmRecordForwordRequest extends AsyncCallback<AlarmRecordInfo> {

    private int alarmId;

    public PageQueryAlarmRecordForwordRequest(int alarmId) {
        this.alarmId = alarmId;
    }
}
