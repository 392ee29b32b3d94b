/*
 * Runnable that reads the JPush registration id for the owning PushCenter's application context,
 * logs it, and sends it to the server by executing a RegistrationIdRequest.
 */
package com.cynonex.weiju.push;

import cn.jpush.android.api.JPushInterface;

import com.cynonex.weiju.net.request.register.RegistrationIdRequest;
import com.cynonex.weiju.utils.Logger2;

class RegistrationReporter implements Runnable {
	final PushCenter owner;
	RegistrationReporter (final PushCenter obj) {
		owner = obj;
	}
	
	@Override
	public void run () {
        Logger2.debug("push request", "registration id = " + JPushInterface.getRegistrationID(owner.appContext));
		RegistrationIdRequest request = new RegistrationIdRequest(JPushInterface.getRegistrationID(owner.appContext));
		request.execute();
	}
}
