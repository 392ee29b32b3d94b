/*
 * Wraps an AsyncCallback request as a Runnable, so whichever thread or handler runs it triggers
 * the request's execute call once per run.
 */
package com.cynonex.weiju.push;

import com.cynonex.weiju.net.AsyncCallback;

class ServiceRequestRunnable implements Runnable {
    final AsyncCallback request;
    final PushProcessService service;

    ServiceRequestRunnable(PushProcessService svr, AsyncCallback asyncService) {
        service = svr;
        this.request = asyncService;
    }

    @Override
    public void run() {
        request.execute();
    }
}
