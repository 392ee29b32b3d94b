/*
 * Runs on the monitor activity's handler to report an unlock result received in an INFO message.
 * The check is case-sensitive: a result containing "success" shows the success toast, while
 * "SUCCESS" or any other text shows the failure toast.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.ToastUtils;

class MonitorUnlockInfoResultTask implements Runnable
{

    final MonitorCoreListener listener;
    final String message;

    MonitorUnlockInfoResultTask(MonitorCoreListener listener, String message)
    {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run()
    {
        if (message.contains("success"))
        {
            ToastUtils.show(listener.activity, R.string.call_incall_prompt_unlock_success);
        }
        else
        {
            ToastUtils.show(listener.activity, R.string.call_incall_prompt_unlock_fail);
        }
    }
}
