/*
 * Marks the server reachable after a successful heartbeat and resets the server error count to 0,
 * ending any failure streak ServerDisconnectListener was counting.
 */
package com.cynonex.weiju;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.ElevatorConfigRequest;
import com.cynonex.weiju.api.response.ElevatorConfig;
import com.cynonex.weiju.settings.AccountSettings;

class ServerConnectedCallback extends AsyncCallback<ElevatorConfig>.Callback {
    final ConnectStatusService service;

    ServerConnectedCallback(ConnectStatusService service, ElevatorConfigRequest request) {
        request.super();
        this.service = service;
    }

    @Override
    public void onResponse(ElevatorConfig s) {
        boolean status = (boolean) AccountSettings.get(service.context, "key.server.connectable");
        // Writes only when the stored flag is false, so the write is skipped while the flag is
        // already true.
        if (!status) {
            AccountSettings.put(service.context, "key.server.connectable", true);
        }
        ConnectStatusService.serverErrorCount = 0;
    }
}
