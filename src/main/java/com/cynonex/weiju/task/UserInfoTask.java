/*
 * Refreshes the account's user info. Loader id 307 sends a UserInfoRequest, and its
 * UserInfoCallback saves the returned phone number.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.api.request.UserInfoRequest;

public class UserInfoTask extends BaseLoader {

	private static final String TAG = UserInfoTask.class.getCanonicalName(); 
	
	public boolean clicked = false;
	
	public UserInfoTask(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public void onLoad(int id) {
		// clicked is read from extra.click on every load, before dispatch, and defaults to false
		// when the key is absent. A null bundle leaves the previous value.
		if(arguments != null){
			clicked = arguments.getBoolean("extra.click", false);
		}
		switch(id){
		case 307: 
			requestUserInfo();
			break;
		default:
			break;
		}
	}

	
	public void requestUserInfo(){
		UserInfoRequest request = new UserInfoRequest();
		request.setCallback(new UserInfoCallback(this, request));
		// UserInfoCallback sets code 1 on success; onError keeps the error.
		start(request);
	}

}
