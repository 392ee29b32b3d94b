/*
 * Counts heartbeat failures while key.server.connectable is true; on the third it sets the flag
 * false, resets the count and shows a disconnect toast.
 */
package com.cynonex.weiju;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.NetworkError;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.utils.ToastUtils;

class ServerDisconnectListener implements AsyncCallback.ErrorListener {
    final ConnectStatusService service;

    ServerDisconnectListener(ConnectStatusService service) {
        this.service = service;
    }

    @Override
    public void onError(NetworkError.ErrorKind kind, Object object) {
        ServiceException.codeForResponse(object);

        boolean serverState = (boolean) AccountSettings.get(service.context, "key.server.connectable");

        // Once the flag is false, further failures are not counted, so the toast appears once per
        // outage until ServerConnectedCallback sets the flag back to true.
        if (serverState) {
            ConnectStatusService.serverErrorCount++;
        }

        // 连续失败三次后标记服务器断开
        if (ConnectStatusService.serverErrorCount >= 3) {
            AccountSettings.put(service.context, "key.server.connectable", false);
            ConnectStatusService.serverErrorCount = 0;
            ToastUtils.show(service.context, R.string.common_server_disconnect);
        }
    }
}
