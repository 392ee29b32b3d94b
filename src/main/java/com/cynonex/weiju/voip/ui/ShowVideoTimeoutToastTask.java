/*
 * Posted by InCallCoreListener when the core reports a video timeout. It shows a long toast using
 * the listener's activity as context.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.ToastUtils;

class ShowVideoTimeoutToastTask implements Runnable
{
    final InCallCoreListener listener;

    ShowVideoTimeoutToastTask(InCallCoreListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        ToastUtils.showLongToast(listener.activity, R.string.call_incall_prompt_unlock_video_timeout_switchtoaudio);
    }
}
