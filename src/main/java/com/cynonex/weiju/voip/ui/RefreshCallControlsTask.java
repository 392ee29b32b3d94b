/*
 * Redraws InCallActivity's call buttons from its flags. The video button ends up in one of three
 * states: disabled when video is off in the settings, disabled when the activity does not allow
 * video, or enabled with an on or off image. The speaker and microphone images follow
 * isSpeakerEnabled and isMicMuted.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.voip.VoipSettings;
import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.Logger2;

class RefreshCallControlsTask implements Runnable
{
    final InCallActivity activity;

    RefreshCallControlsTask(InCallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // The settings check comes first, so isVideoAllowed being true cannot re-enable video that
        // the settings turn off.
        if (!VoipSettings.getInstance().isVideoEnabled())
        {
            activity.videoButton.setImageResource(R.drawable.call_video_not_enbale);
            activity.videoButton.setEnabled(false);
            activity.videoPanel.setEnabled(false);
        }
        else if (activity.isVideoAllowed)
        {
            if (activity.isVideoEnabled)
            {
                activity.videoButton.setImageResource(R.drawable.call_video_on);
            }
            else
            {
                activity.videoButton.setImageResource(R.drawable.call_video_off);
            }
            activity.videoButton.setEnabled(true);
            activity.videoPanel.setEnabled(true);
        }
        else
        {
            activity.videoButton.setImageResource(R.drawable.call_video_not_enbale);
            activity.videoButton.setEnabled(false);
            activity.videoPanel.setEnabled(false);
        }
        try
        {
            // If the speaker button is missing, the NullPointerException is caught and logged, so
            // the microphone image below is still updated.
            if (activity.isSpeakerEnabled)
            {
                activity.speakerButton.setImageResource(R.drawable.call_speaker_on);
            }
            else
            {
                activity.speakerButton.setImageResource(R.drawable.call_speaker_off);
            }
        }
        catch (NullPointerException e)
        {
            Logger2.debug(InCallActivity.TAG, "Bluetooth: Audio routes menu disabled on tablets for now (4)");
        }
        // A muted microphone shows the call_micro_on image, so here "on" means muted.
        if (activity.isMicMuted)
        {
            activity.microButton.setImageResource(R.drawable.call_micro_on);
        }
        else
        {
            activity.microButton.setImageResource(R.drawable.call_micro_off);
        }

    }
}
