package com.cynonex.weiju.voip.ui;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.weiju.R;

/**
 * The monitoring's media runs: the speaker choice goes to the core and the screen says it is live
 * (unless only sound comes).
 */
class MonitorStreamsRunningTask implements Runnable
{
    final MonitorCoreListener listener;

    MonitorStreamsRunningTask(MonitorCoreListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core != null)
        {
            core.enableSpeaker(listener.activity.isSpeakerEnabled);
        }
        listener.activity.statusView.setText(listener.activity.isVideoEnabled ? R.string.security_monitor_live
                : R.string.call_monitor_no_video);
    }
}
