package com.cynonex.weiju.voip.ui;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * Posted after callVideoTimeout on the monitor: a long toast that the call goes on with sound.
 */
class MonitorVideoTimeoutTask implements Runnable
{
    final MonitorCoreListener listener;

    MonitorVideoTimeoutTask(MonitorCoreListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        ToastUtils.showLongToast(listener.activity, R.string.call_incall_prompt_unlock_video_timeout_switchtoaudio);
    }
}
