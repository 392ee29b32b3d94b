package com.cynonex.weiju.voip.ui;

/**
 * Shows the dialog for a remote video request. The started timer is stored in the activity's
 * callUpdateTimer.
 */
class StartUnlockCountdownTask implements Runnable
{
    final InCallCoreListener listener;

    StartUnlockCountdownTask(InCallCoreListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.activity.showAcceptCallUpdateDialog();
        // The remote video request is denied if nobody answers within 30 seconds
        listener.activity.callUpdateTimer = new UnlockCountDownTimer(this, 30000, 1000);
        listener.activity.callUpdateTimer.start();
    }
}
