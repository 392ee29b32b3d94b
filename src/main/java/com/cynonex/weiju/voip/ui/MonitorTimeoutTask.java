package com.cynonex.weiju.voip.ui;

import com.cynonex.weiju.ui.security.monitor.AccessMonitorFragment;

/**
 * The door station says the monitoring time is up: the call is ended with the time-out as the
 * exit reason, which the listener shows when the call ends.
 */
class MonitorTimeoutTask implements Runnable
{
    final MonitorCoreListener listener;

    MonitorTimeoutTask(MonitorCoreListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        AccessMonitorFragment.mMonitorExitReason = MonitorExitReason.TIMEOUT;
        listener.activity.hangUp();
    }
}
