/*
 * Receives the paged alarm-record result of a PageQueryAlarmRecordForwordRequest and hands any
 * result with a nonzero count to a new PushProcessService.ResultThread, which is started at once.
 */
package com.cynonex.weiju.push;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.alarm.PageQueryAlarmRecordForwordRequest;
import com.cynonex.weiju.net.response.alarm.AlarmRecordInfo;

class ListResultHandler extends AsyncCallback<AlarmRecordInfo>.Callback {
    final PushProcessService service;

    ListResultHandler(PushProcessService svr, PageQueryAlarmRecordForwordRequest req) {
        // the request is the enclosing instance of this callback
        req.super();
        service = svr;
    }

    @Override
    public void onSuccess(AlarmRecordInfo result) {
    	// A count of zero ends here with no thread started; result is dereferenced directly, so
    	// this callback expects a non-null result.
    	if(result.getCount() != 0){
    		PushProcessService.ResultThread<AlarmRecordInfo> ple = service.new ResultThread<AlarmRecordInfo>(result);
    		ple.start();
    	}
    }
}
