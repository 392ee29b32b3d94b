package com.cynonex.weiju.voip.ui;

import android.os.CountDownTimer;

/**
 * Asks the user about the door station's request to add video; the request is refused if nobody
 * answers within 30 seconds.
 */
class MonitorCallUpdateRequestTask implements Runnable
{
    final MonitorCoreListener listener;

    MonitorCallUpdateRequestTask(MonitorCoreListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        final MonitorFullScreenActivity activity = listener.activity;
        activity.showAcceptCallUpdateDialog();
        activity.callUpdateTimer = new CountDownTimer(30000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                activity.acceptCallUpdate(false);
            }
        }.start();
    }
}
