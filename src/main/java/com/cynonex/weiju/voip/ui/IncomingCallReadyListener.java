/*
 * Runs when the call manager reports the core ready. If the core still exists, it registers the
 * activity's CoreListener and asks the activity to find the incoming call.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.weiju.voip.CallManager;

class IncomingCallReadyListener implements CallManager.IncomingCallListener
{
    final IncomingCallActivity activity;

    IncomingCallReadyListener(IncomingCallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCoreReady(boolean succ)
    {
        CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();

        if (evCore != null)
        {
            // The null check registers the listener only once, so repeated ready events do not add
            // duplicate listeners.
            if (activity.coreListener == null)
            {
                activity.coreListener = activity.new CoreListener();
                evCore.addListener(activity.coreListener);
            }

            activity.findIncomingCall();
        }
    }
}
