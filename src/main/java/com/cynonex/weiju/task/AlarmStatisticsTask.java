/*
 * Collects alarm statistics for a time range. Loader id 21 first checks the bundle for the start
 * time, end time and monitor id. It then fills one StatisticsResult with counts and totals from
 * the arrived, call and alarm record helpers, and adds the monitor device from its table. The
 * device mode is fetched last over the network, and StatisticsCallback writes it into the same
 * result object's status.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.net.request.alarm.ModeRequest;
import com.cynonex.weiju.db.base.MonitorDevice;
import com.cynonex.weiju.db.data.AlarmRecordHelper;
import com.cynonex.weiju.db.data.ArrivedRecordHelper;
import com.cynonex.weiju.db.data.CallRecordHelper;
import com.cynonex.weiju.db.data.MonitorDeviceHelper;
import com.cynonex.weiju.result.ServiceException;

public class AlarmStatisticsTask extends BaseLoader {

	/**
	 * Each count and total pair comes from the same helper's getCount and getTotal over the
	 * requested range. status holds the device mode, or -1 when no mode was received.
	 */
	public class StatisticsResult{
		public int status;
		public MonitorDevice monitorDevice;
		public long arrivedTotal;
		public long arrivedCount;
		public long callTotal;
		public long callCount;
		public long alarmTotal;
		public long alarmCount;
	}

	/**
	 * Null until validation passes, and replaced by a fresh object on each load that gets past the
	 * checks.
	 */
	public StatisticsResult statistics;

	public AlarmStatisticsTask(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public void onLoad(int id) {
		switch(getId()){
		case 21:
			loadStatistics();
			break;
		default:
			break;
		}
	}

	private void loadStatistics(){
		if(arguments == null){
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}
		// Missing keys are checked in this order: start time, end time, monitor id. Each has its
		// own message, and no statistics object is created on failure.
		if(!arguments.containsKey("extra.time.start")){
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin time");
			return;
		}
		if(!arguments.containsKey("extra.time.end")){
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end time");
			return;
		}
		if(!arguments.containsKey("extra.monitor.id")){
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no monitorID");
			return;
		}
		long beginTime = arguments.getLong("extra.time.start");
		long endTime = arguments.getLong("extra.time.end");
		long monitorId = arguments.getLong("extra.monitor.id");

		// load statistics.
		statistics = new StatisticsResult();
		loadArrived(statistics, beginTime, endTime);
		loadCalls(statistics, beginTime, endTime);
		loadAlarms(statistics, beginTime, endTime);
		loadMonitor(statistics, monitorId);
		// The local database figures are read first, and the network mode request runs last.
		loadDeviceStatus(statistics);

		// OK.
		result = new ServiceException(ServiceException.ResultCode.SUCCESS);
	}

	private void loadArrived(StatisticsResult result, long beginTime, long endTime){
		ArrivedRecordHelper helper = ArrivedRecordHelper.getInstance(context);
		result.arrivedCount = helper.getCount(beginTime, endTime);
		result.arrivedTotal = helper.getTotal(beginTime, endTime);
	}

	private void loadCalls(StatisticsResult result, long beginTime, long endTime){
		CallRecordHelper helper = CallRecordHelper.getInstance(context);
		result.callCount = helper.getCount(beginTime, endTime);
		result.callTotal = helper.getTotal(beginTime, endTime);
	}

	private void loadAlarms(StatisticsResult result, long beginTime, long endTime){
		AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
		result.alarmCount = helper.getCount(beginTime, endTime);
		result.alarmTotal = helper.getTotal(beginTime, endTime);
	}

	private void loadMonitor(StatisticsResult result, long monitorId){
		result.monitorDevice = MonitorDeviceHelper.getInstance(context).findById(monitorId);
	}
	/**
	 * Sets status to -1, then asks for the device mode. StatisticsCallback overwrites status and
	 * clears loading but never sets result, so loadStatistics still reports SUCCESS when no mode
	 * arrives; only status shows whether the mode answer came back.
	 */
	public void loadDeviceStatus(StatisticsResult result){
		result.status = -1;

		// get device status.
		ModeRequest request = new ModeRequest();
		request.setCallback(new StatisticsCallback(this, request, result));
		start(request);
	}
}
