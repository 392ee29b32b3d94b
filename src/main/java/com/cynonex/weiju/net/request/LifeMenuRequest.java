package com.cynonex.weiju.net.request;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.LifeMenuResponse;

/**
 * Asks for the entries of the life menu. The raw answer is cached by its caller
 * (see {@link AsyncCallback#getResponseJson()}) and read back with LifeMenuResponse.parse.
 */
public class LifeMenuRequest extends AsyncCallback<LifeMenuResponse> {

    public LifeMenuRequest() {
    }
}
