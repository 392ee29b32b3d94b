/*
 * Receives the arrived-record result of an ArrivedRecordRequest and passes any result with a
 * nonzero count to a new PushProcessService.ResultThread, started immediately on its own thread.
 */
package com.cynonex.weiju.push;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.arrived.ArrivedRecordRequest;
import com.cynonex.weiju.net.response.arrived.ArrivedRecordInfo;

class RecordResultHandler extends AsyncCallback<ArrivedRecordInfo>.Callback {
    final PushProcessService service;

    RecordResultHandler(PushProcessService svr, ArrivedRecordRequest req) {
        // the request is the enclosing instance of this callback
        req.super();
        service = svr;
    }

    @Override
    public void onSuccess(ArrivedRecordInfo result) {
    	// A zero count stops here and starts no thread; the result itself is used without a null
    	// check, so a non-null result is expected.
    	if(result.getCount() != 0){
    		PushProcessService.ResultThread<ArrivedRecordInfo> ple = service.new ResultThread<ArrivedRecordInfo>(result);
    		ple.start();
    	}
   }
}
