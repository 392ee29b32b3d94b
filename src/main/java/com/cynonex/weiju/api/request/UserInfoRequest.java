package com.cynonex.weiju.api.request;

import com.cynonex.weiju.api.response.UserInfoResult;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Asks for the property office's details of the session's account (its phone number).
 */
public class UserInfoRequest extends AsyncCallback<UserInfoResult> {
    public UserInfoRequest() {
    }
}
