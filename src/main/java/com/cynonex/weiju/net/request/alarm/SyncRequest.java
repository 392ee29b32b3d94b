package com.cynonex.weiju.net.request.alarm;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.alarm.RecordPage;

/**
 * Asks for the alarm records the server holds that this client has not synced yet.
 */
public class SyncRequest extends AsyncCallback<RecordPage> {

    public SyncRequest() {
    }
}
