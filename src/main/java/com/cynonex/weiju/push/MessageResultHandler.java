/*
 * Handles the repair list returned for a RepairQueryRequest: the first item, when present, goes to
 * a new PushProcessService.ResultThread, and afterwards the message given at construction is shown
 * as a toast.
 */
package com.cynonex.weiju.push;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.repair.RepairQueryRequest;
import com.cynonex.weiju.api.response.repair.RepairListResult;
import com.cynonex.weiju.api.response.repair.RepairResult;
import com.cynonex.weiju.utils.ToastUtils;

class MessageResultHandler extends AsyncCallback<RepairListResult>.Callback {
    final PushProcessService service;
    final String logMessage;

    MessageResultHandler(PushProcessService svr, RepairQueryRequest req, String message) {
        // the request is the enclosing instance of this callback
        req.super();
        service = svr;
        this.logMessage = message;
    }

    @Override
    public void onSuccess(RepairListResult result) {
        // A null or empty list, or a null first item, returns before any thread starts or toast
        // appears; items after the first are ignored.
        if (result.getItems() == null || result.getItems().isEmpty()) {
            return;
        }
        RepairResult repairResult = result.getItems().get(0);
        if (repairResult == null) {
            return;
        }
        PushProcessService.ResultThread<RepairResult> ple = service.new ResultThread<RepairResult>(repairResult);
        ple.start();
        // Shown only after the thread has been started, so the toast marks a repair result that
        // was actually handed on.
        ToastUtils.show(service.appContext, logMessage);
    }
}
