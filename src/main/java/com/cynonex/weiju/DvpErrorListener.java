/*
 * Counts DVP request failures and, after three counted ones, broadcasts an offline DVP status. A
 * failure is counted only while the stored key.dvp.status setting is true.
 */
package com.cynonex.weiju;

import android.content.Intent;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.NetworkError;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.utils.Logger2;

class DvpErrorListener implements AsyncCallback.ErrorListener {
    final ConnectStatusService service;

    DvpErrorListener(ConnectStatusService service) {
        this.service = service;
    }

    @Override
    public void onError(NetworkError.ErrorKind kind, Object object) {
        ServiceException.codeForResponse(object);

        boolean networkState = (boolean) AccountSettings.get(service.context, "key.dvp.status");

        if (networkState) {
            ConnectStatusService.dvpErrorCount++;
            Logger2.error(ConnectStatusService.TAG, "dvp response error!! retry!!");
        }

        // 连续失败三次后广播离线状态
        if (ConnectStatusService.dvpErrorCount >= 3) {
            ConnectStatusService.dvpErrorCount = 0;
            Logger2.error(ConnectStatusService.TAG, "dvp response error!! send offline!!");
            Intent broadCastIntent = new Intent(ConnectStatusService.ACTION_DVP_STATUS);
            broadCastIntent.putExtra("extra.dvp.status", false);
            service.context.sendBroadcast(broadCastIntent);
        }
    }
}
