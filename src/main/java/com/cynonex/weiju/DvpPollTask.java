/*
 * Self-rescheduling DVP poll: while the service runs, it sends a status request only when the app
 * is in the foreground and the user is enabled, then reposts itself 30 seconds later.
 */
package com.cynonex.weiju;

import com.cynonex.weiju.utils.ActivityHelper;

class DvpPollTask implements Runnable {
    final ConnectStatusService service;

    DvpPollTask(ConnectStatusService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.running) {
            boolean inBackground = ActivityHelper.isInBackground(service.context);
            if (!inBackground && WeijuApplication.getInstance().isUserEnabled()) {
                service.requestDvpStatus();
            }
            service.handler.postDelayed(service.dvpPollTask, 30000L);
        }
    }
}
