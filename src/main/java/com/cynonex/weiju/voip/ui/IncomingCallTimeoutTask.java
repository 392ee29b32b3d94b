/*
 * Fires when an incoming call takes too long to connect. It closes the call-log record on a new
 * thread, shows a timeout toast, finishes the activity and clears the static timeout handle.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.ToastUtils;

class IncomingCallTimeoutTask implements Runnable
{
    final IncomingCallActivity activity;

    IncomingCallTimeoutTask(IncomingCallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        new Thread(new ClearCallTask(this)).start();
        ToastUtils.show(activity, R.string.call_incoming_connect_timeout);
        activity.finish();
        IncomingCallActivity.timeoutTask = null;
    }
}
