/*
 * Runnable whose run writes only a log line, holding the AppActivityLifecycleCallbacks passed to
 * its constructor.
 */
package com.cynonex.weiju;

import com.cynonex.weiju.utils.Logger2;

class StartUnreadFetchService implements Runnable {
	final AppActivityLifecycleCallbacks callbacks;

	StartUnreadFetchService(AppActivityLifecycleCallbacks callbacks){
		this.callbacks = callbacks;
	}

	@Override
	public void run() {
		Logger2.info("AppActivityLifecycleCallbacks", "Start fetch unread message service");
	}
}
