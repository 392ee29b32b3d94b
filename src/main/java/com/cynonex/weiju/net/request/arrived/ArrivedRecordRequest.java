package com.cynonex.weiju.net.request.arrived;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.arrived.ArrivedRecordInfo;

/**
 * Asks for the details of the visitor record a push message announced.
 */
public class ArrivedRecordRequest extends AsyncCallback<ArrivedRecordInfo> {

    private int recordId;

    public ArrivedRecordRequest(int recordId) {
        this.recordId = recordId;
    }
}
