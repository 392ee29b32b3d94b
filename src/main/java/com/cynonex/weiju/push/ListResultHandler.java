package com.cynonex.weiju.push;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.alarm.AlarmRecordRequest;
import com.cynonex.weiju.net.response.alarm.AlarmRecordResult;

class ListResultHandler extends AsyncCallback<AlarmRecordResult>.Callback {
    final PushProcessService service;

    ListResultHandler(PushProcessService svr, AlarmRecordRequest req) {
        // the request is the enclosing instance of this callback
        req.super();
        service = svr;
    }

    @Override
    public void onSuccess(AlarmRecordResult result) {
    	if(result.getCount() != 0){
    		PushProcessService.ResultThread<AlarmRecordResult> ple = service.new ResultThread<AlarmRecordResult>(result);
    		ple.start();
    	}
    }
}
