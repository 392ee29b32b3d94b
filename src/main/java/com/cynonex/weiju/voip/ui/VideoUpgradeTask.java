/*
 * Switches an InCallActivity between audio and video for one call, and does nothing if the VoIP
 * core is gone. Turning video off shows the audio view, first sending a call update without video
 * when removeVideo is set. Turning video on asks the manager to add video and shows the video view
 * only when the checks pass.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCallParams;
import com.cynonex.voip.core.CynonexVoipCore;

class VideoUpgradeTask implements Runnable
{
    final InCallActivity activity;
    final boolean enable;
    final boolean removeVideo;
    final CynonexVoipCall call;

    VideoUpgradeTask(InCallActivity activity, boolean enable, boolean removeVideo, CynonexVoipCall call)
    {
        this.activity = activity;
        this.enable = enable;
        this.removeVideo = removeVideo;
        this.call = call;
    }

    @Override
    public void run()
    {
        CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (evCore != null)
        {

            if (!enable)
            {
                // Without removeVideo only the view changes, and the call's media stays as it is.
                if (removeVideo == true)
                {
                    CynonexVoipCallParams cynonexVoipCallParams = call
                            .getCurrentParamsCopy();
                    cynonexVoipCallParams.setVideoEnabled(false);
                    evCore.updateCall(call, cynonexVoipCallParams);
                }
                activity.showAudioView();
            }
            else
            {
                CynonexVoipCallParams remoteParams = call.getRemoteParams();
                // Video is added only while at least one call exists and the remote side has
                // parameters without low-bandwidth mode. Otherwise nothing happens and the view
                // stays as it was.
                if ((evCore.getCallsNb() > 0) && (remoteParams != null)
                        && (!remoteParams.isLowBandwidthEnabled()))
                {
                    CynonexVoipManager.getInstance().addVideo();
                    activity.showVideoView();
                }
            }
        }
    }
}
