/*
 * A countdown that acts only when it finishes: at the end of the period it refuses the pending
 * call update through the activity reached via the task's listener. Each tick does nothing.
 */
package com.cynonex.weiju.voip.ui;

import android.os.CountDownTimer;

class UnlockCountDownTimer extends CountDownTimer
{
    final StartUnlockCountdownTask task;

    UnlockCountDownTimer(StartUnlockCountdownTask task, long milliSecs, long interval)
    {
        super(milliSecs,
                interval);
        this.task = task;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
    }

    @Override
    public void onFinish()
    {
        task.listener.activity.acceptCallUpdate(false);
    }
}
