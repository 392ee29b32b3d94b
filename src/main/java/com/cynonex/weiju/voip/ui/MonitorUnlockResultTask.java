/*
 * Runs on the monitor activity's handler to report an unlock result received in a chat message.
 * Any result containing the lowercase text "success" gives the success toast; everything else,
 * "SUCCESS" included, gives the failure toast.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.ToastUtils;

class MonitorUnlockResultTask implements Runnable
{
    final MonitorCoreListener listener;
    final String message;

    MonitorUnlockResultTask(MonitorCoreListener listener, String message)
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
