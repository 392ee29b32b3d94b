/*
 * Shows the unlock result on the incoming-call screen: a success toast when the message contains
 * "success", otherwise a failure toast. The context comes from the static
 * IncomingCallActivity.getInstance(), not from the holder.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.ToastUtils;

class UnlockResultToastRetryTask implements Runnable
{
    final IncomingCallActivity.CoreListener holder;
    final String message;

    UnlockResultToastRetryTask(IncomingCallActivity.CoreListener holder, String message)
    {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void run()
    {
        if (message.contains("success"))
        {
            ToastUtils.show(IncomingCallActivity.getInstance(), R.string.call_incall_prompt_unlock_success);
        }
        else
        {
            ToastUtils.show(IncomingCallActivity.getInstance(), R.string.call_incall_prompt_unlock_fail);
        }
    }
}
