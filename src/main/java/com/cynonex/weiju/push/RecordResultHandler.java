package com.cynonex.weiju.push;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.record.RecordRequest;
import com.cynonex.weiju.net.response.record.RecordResult;

class RecordResultHandler extends AsyncCallback<RecordResult>.Callback {
    final PushProcessService service;

    RecordResultHandler(PushProcessService svr, RecordRequest req) {
        // the request is the enclosing instance of this callback
        req.super();
        service = svr;
    }

    @Override
    public void onSuccess(RecordResult result) {
    	if(result.getCount() != 0){
    		PushProcessService.ResultThread<RecordResult> ple = service.new ResultThread<RecordResult>(result);
    		ple.start();
    	}
   }
}
