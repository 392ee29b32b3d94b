/*
 * Handles the user info response for UserInfoTask. A non-empty phone number is saved to
 * AccountSettings under key.property.phonenum; result is set to SUCCESS and loading cleared either
 * way.
 */
package com.cynonex.weiju.task;

import android.text.TextUtils;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.UserInfoRequest;
import com.cynonex.weiju.api.response.UserInfoResult;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;

class UserInfoCallback extends AsyncCallback<UserInfoResult>.Callback {

	final UserInfoTask owner;

	UserInfoCallback(UserInfoTask owner, UserInfoRequest request){
		request.super();
		this.owner = owner;
	}

	@Override
	public void onLoaded(UserInfoResult response) {
		// A null response or an empty phone number leaves the stored number as it was.
		if (response != null && !TextUtils.isEmpty(response.getPhoneNum())) {
			AccountSettings.put(owner.context, "key.property.phonenum", response.getPhoneNum());
		}
		owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		owner.loading = false;
	}
	
}
