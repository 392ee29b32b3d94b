package com.cynonex.weiju.voip.ui;

import com.cynonex.weiju.utils.calllog.CallLogRecorder;

class ClearCallTask implements Runnable
{
    final IncomingCallTimeoutTask parent;

    ClearCallTask(IncomingCallTimeoutTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        // Finishes the current call record without a call object.
        CallLogRecorder.getInstance().finishRecord(null);
    }
}
