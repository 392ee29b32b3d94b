/*
 * Routes the push SDK's logger callbacks to Android debug logging under the owning PushCenter's
 * LOG_TAG, prefixing tags with "log_tag:" and messages with "log_content:"; the throwable overload
 * also logs the stack trace.
 */
package com.cynonex.weiju.push;

import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

class PushLogger implements LoggerInterface {
	
	final PushCenter owner;

	PushLogger (final PushCenter obj) {
		owner = obj;
	}
	
	@Override
	public void setTag(String tag) {
		Log.d(owner.LOG_TAG, "log_tag:" + tag);
	}

	@Override
	public void log(String content, Throwable t) { 
		Log.d(owner.LOG_TAG, "log_content:" + content, t);
	}

	@Override
	public void log(String content) {
		Log.d(owner.LOG_TAG, "log_content:" + content);
	}

}
