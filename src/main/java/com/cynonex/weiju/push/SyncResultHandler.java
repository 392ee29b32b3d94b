/*
 * Receives the bulletin-option result of a BulletinOptionRequest and gives any result with a
 * nonzero count to a new PushProcessService.ResultThread, started right away.
 */
package com.cynonex.weiju.push;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.bulletin.BulletinOptionRequest;
import com.cynonex.weiju.net.response.bulletin.BulletinOptionInfo;

class SyncResultHandler extends AsyncCallback<BulletinOptionInfo>.Callback {
    final PushProcessService service;

    SyncResultHandler(PushProcessService svr, BulletinOptionRequest req) {
        // the request is the enclosing instance of this callback
        req.super();
        service = svr;
    }

    @Override
    public void onSuccess(BulletinOptionInfo result) {
    	// Zero entries means nothing to process, so no thread is created; a null result is not
    	// checked for and is expected never to arrive.
    	if(result.getCount() != 0){
    		PushProcessService.ResultThread<BulletinOptionInfo> ple = service.new ResultThread<BulletinOptionInfo>(result);
    		ple.start();
    	}
    }
}
