/*
 * Reacts to VoIP core events for an InCallActivity. On each state change it first ends and
 * finishes the activity if no call remains. Otherwise it syncs video, speaker and mute once
 * streams run, refreshes the controls, and posts a resource update. For a remote update it either
 * refuses it or posts the accept dialog with its countdown.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.voip.VoipSettings;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreListenerBase;
import com.cynonex.weiju.utils.Logger2;

class InCallCoreListener extends CynonexVoipCoreListenerBase
{
    final InCallActivity activity;

    InCallCoreListener(InCallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void callState(CynonexVoipCore core, CynonexVoipCall call, CynonexVoipCall.State state, String message)
    {
        Logger2.info(InCallActivity.TAG,
                "call state = " + state.toString() + ", message = " + message
                        + ", getErrorInfo().getReason() = " + call.getErrorInfo().getReason().toString());

        // This check runs before the state is examined, so once finish is called nothing below
        // touches the activity.
        if (core.getCallsNb() == 0)
        {
            Logger2.info(InCallActivity.TAG, "incall call ended.");
            activity.onAllCallsEnded();
            activity.finish();
            return;
        }

        if (state == CynonexVoipCall.State.StreamsRunning)
        {
            boolean enabled = call.getCurrentParamsCopy().getVideoEnabled();
            if (enabled != activity.isVideoEnabled)
            {
                activity.isVideoEnabled = enabled;
                activity.switchVideo(activity.isVideoEnabled, false);
            }

            // The speaker setting flows from the activity to the core, while mute is read back
            // from the core, so the core decides the mute flag.
            core.enableSpeaker(activity.isSpeakerEnabled);
            activity.isMicMuted = core.isMicMuted();

            activity.enableCallControls();
        }

        activity.refreshCallControls();
        activity.handler.post(new UpdateResourcesTask(this));

        if (state == CynonexVoipCall.State.CallUpdatedByRemote)
        {
            // When video is off in the settings, every remote update is refused at once. Otherwise
            // the dialog appears only when the remote side adds video the local call lacks,
            // auto-accept is off and no conference is running. In any other case nothing here
            // answers the update.
            if (!VoipSettings.getInstance().isVideoEnabled())
            {
                activity.acceptCallUpdate(false);
            }
            else
            {
                boolean remoteVideo = call.getRemoteParams().getVideoEnabled();
                boolean localVideo = call.getCurrentParamsCopy().getVideoEnabled();
                boolean autoAcceptCameraPolicy = VoipSettings.getInstance().shouldAutoAcceptVideoRequests();
                if ((remoteVideo == true) && (localVideo == false) && (!autoAcceptCameraPolicy) && (!core
                        .isInConference()))
                {
                    activity.handler.post(new StartUnlockCountdownTask(this));
                }
            }
        }

    }

    @Override
    public void callVideoTimeout(CynonexVoipCore core, CynonexVoipCall call)
    {
        super.callVideoTimeout(core, call);
        activity.handler.post(new ShowVideoTimeoutToastTask(this));
    }

}
