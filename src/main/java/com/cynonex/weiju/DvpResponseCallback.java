/*
 * Handles a successful DVP status response by clearing the DVP error count and broadcasting
 * whether the status is online.
 */
package com.cynonex.weiju;

import android.content.Intent;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.ElevatorStatusRequest;
import com.cynonex.weiju.api.response.ElevatorStatus;
import com.cynonex.weiju.utils.Logger2;

class DvpResponseCallback extends AsyncCallback<ElevatorStatus>.Callback {
    final ConnectStatusService service;

    DvpResponseCallback(ConnectStatusService service, ElevatorStatusRequest request) {
        // Callback is an inner class of AsyncCallback, so its constructor needs the request as
        // enclosing instance.
        request.super();
        this.service = service;
    }

    @Override
    public void onResponse(ElevatorStatus response) {
        // Only a status of 1 means online; 0 or any other value broadcasts false.
        boolean status = response.getStatus() == 1;

        ConnectStatusService.dvpErrorCount = 0;
        Logger2.info(ConnectStatusService.TAG, "dvp response, online : " + status);

        Intent broadCastIntent = new Intent(ConnectStatusService.ACTION_DVP_STATUS);
        broadCastIntent.putExtra("extra.dvp.status", status);
        service.context.sendBroadcast(broadCastIntent);
    }
}
