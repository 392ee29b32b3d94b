/*
 * Writes the device mode from ModeResponse into the StatisticsResult it was built with, then
 * clears the task's loading flag. It leaves result alone, so AlarmStatisticsTask's own SUCCESS
 * stands for this call.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.alarm.ModeRequest;
import com.cynonex.weiju.net.response.alarm.ModeResponse;

class StatisticsCallback extends AsyncCallback<ModeResponse>.Callback {

	final AlarmStatisticsTask outer;
	final AlarmStatisticsTask.StatisticsResult result;

	StatisticsCallback(AlarmStatisticsTask outer, ModeRequest request, AlarmStatisticsTask.StatisticsResult result){
		request.super();
		this.outer = outer;
		this.result = result;
	}

	@Override
	public void onLoaded(ModeResponse response) {
		result.status = response.getMode();
		outer.loading = false;
	}

}
