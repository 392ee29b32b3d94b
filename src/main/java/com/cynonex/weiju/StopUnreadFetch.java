/*
 * Stops the periodic unread fetch by cancelling the callbacks' scheduled future with interruption;
 * the field keeps the cancelled future, and a later ScheduleUnreadFetch cancels it again without
 * effect.
 */
package com.cynonex.weiju;

import com.cynonex.weiju.utils.Logger2;

class StopUnreadFetch implements Runnable {
	final AppActivityLifecycleCallbacks callbacks;

	StopUnreadFetch(AppActivityLifecycleCallbacks callbacks){
		this.callbacks = callbacks;
	}

	@Override
	public void run() {
		Logger2.info("AppActivityLifecycleCallbacks", "Stop schedule fetch unread message");
		if(callbacks.scheduledFuture != null){
			callbacks.scheduledFuture.cancel(true);
		}
	}
}
