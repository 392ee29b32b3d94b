/*
 * Self-rescheduling heartbeat: while the service runs, it sends a server request whenever the app
 * is in the foreground, with no user check unlike DvpPollTask, then reposts itself 30 seconds
 * later.
 */
package com.cynonex.weiju;

import com.cynonex.weiju.utils.ActivityHelper;
import com.cynonex.weiju.utils.Logger2;

class HeartbeatTask implements Runnable {
    final ConnectStatusService service;

    HeartbeatTask(ConnectStatusService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.running) {
            boolean inBackground = ActivityHelper.isInBackground(service.context);
            if (!inBackground) {
                Logger2.debug("weiju", "心跳");
                service.requestServerHeartbeat();
            }
            service.handler.postDelayed(service.heartbeatTask, 30000L);
        }
    }
}
