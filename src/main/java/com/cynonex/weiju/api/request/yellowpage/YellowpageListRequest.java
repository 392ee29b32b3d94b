package com.cynonex.weiju.api.request.yellowpage;

import com.cynonex.weiju.api.response.yellowpage.YellowpageListResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Lists the yellow pages (service numbers) of the account's community.
 */
public class YellowpageListRequest extends AsyncCallback<YellowpageListResponse> {
    public YellowpageListRequest() {
    }
}
