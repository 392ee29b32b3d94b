package com.cynonex.weiju.net.request.device;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.device.ApartmentListResponse;

/**
 * Asks for the users bound to this account's door devices.
 */
public class ApartmentListRequest extends AsyncCallback<ApartmentListResponse> {

    public ApartmentListRequest() {
    }
}
