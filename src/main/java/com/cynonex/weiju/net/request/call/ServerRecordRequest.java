package com.cynonex.weiju.net.request.call;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.call.ServerRecordResult;

/**
 * Asks for the call records the server holds for this apartment.
 */
public class ServerRecordRequest extends AsyncCallback<ServerRecordResult> {

    public ServerRecordRequest() {
    }
}
