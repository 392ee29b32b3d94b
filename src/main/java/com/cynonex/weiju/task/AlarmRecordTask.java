/*
 * Marks an alarm record as handled in the local database. Action 257 takes the record from the
 * bundle, sets status 2 on a new record built from it, writes that record through
 * AlarmRecordHelper, and keeps the returned record in resultRecord.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.db.base.AlarmRecord;
import com.cynonex.weiju.db.data.AlarmRecordHelper;
import com.cynonex.weiju.result.ServiceException;

public class AlarmRecordTask extends BaseLoader {
	public AlarmRecord alarmRecord;
	public AlarmRecord resultRecord;
	public AlarmRecordTask(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	public void onLoad(int action) {
		switch (action) {
		case 257:
			handleAlarm();
			break;
		default:
			break;
		}
		return;
	}

	private AlarmRecord handleAlarm() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return null;
		}

		this.alarmRecord = (AlarmRecord) this.arguments.get("extra.object.record");

		if (this.alarmRecord == null) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no arrived record");
			return null;
		}

		// Status is set on the new record, so the bundle's object keeps its old status.
		AlarmRecord record = new AlarmRecord(this.alarmRecord);
		record.setStatus(2);
		this.resultRecord = AlarmRecordHelper.getInstance(this.context).update(record);
		// A null return gives DB_NO_DATA; a returned record whose status is not 2 gives FAILED.
		if (this.resultRecord == null) {
			this.result = new ServiceException(ServiceException.ResultCode.DB_NO_DATA);
		} else if (this.resultRecord.getStatus() == 2) {
			this.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		} else {
			this.result = new ServiceException(ServiceException.ResultCode.FAILED);
		}
		return this.resultRecord;
	}

}
