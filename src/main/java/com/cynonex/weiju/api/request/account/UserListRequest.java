package com.cynonex.weiju.api.request.account;

import com.cynonex.weiju.api.response.user.UserListResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Lists the apartments the session's account belongs to.
 */
public class UserListRequest extends AsyncCallback<UserListResponse> {
    public UserListRequest() {
    }
}
