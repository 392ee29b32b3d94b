package com.cynonex.weiju.api.request.showwindow;

import com.cynonex.weiju.api.response.showwindow.WindowListResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Lists the show windows (banners) of the account's community.
 */
public class WindowListRequest extends AsyncCallback<WindowListResponse> {
    public WindowListRequest() {
    }
}
