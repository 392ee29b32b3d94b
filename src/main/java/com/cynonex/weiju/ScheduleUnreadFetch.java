/*
 * Restarts the unread-message fetch on the callbacks' scheduled executor: an earlier future is
 * cancelled with interruption first, so only one schedule runs, then fetchUnreadTask runs at once
 * and every 30 seconds.
 */
package com.cynonex.weiju;

import com.cynonex.weiju.utils.Logger2;

import java.util.concurrent.TimeUnit;

class ScheduleUnreadFetch implements Runnable {
	final AppActivityLifecycleCallbacks callbacks;

	ScheduleUnreadFetch(AppActivityLifecycleCallbacks callbacks){
		this.callbacks = callbacks;
	}

	@Override
	public void run() {
		Logger2.info("AppActivityLifecycleCallbacks", "Schedule fetch unread message");
		if(callbacks.scheduledFuture != null){
			callbacks.scheduledFuture.cancel(true);
		}
		callbacks.scheduledFuture = callbacks.executor.scheduleAtFixedRate(callbacks.fetchUnreadTask, 0, 30L, TimeUnit.SECONDS);
	}
}
