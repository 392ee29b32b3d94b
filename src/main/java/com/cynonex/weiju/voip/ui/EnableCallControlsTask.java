/*
 * Runnable that re-enables the video button, video panel, microphone button and speaker button of
 * an InCallActivity, then calls refreshCallControls so their images match the current state.
 */
package com.cynonex.weiju.voip.ui;

class EnableCallControlsTask implements Runnable
{
    final InCallActivity activity;

    EnableCallControlsTask(InCallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.videoButton.setEnabled(true);
        activity.videoPanel.setEnabled(true);
        activity.microButton.setEnabled(true);
        activity.speakerButton.setEnabled(true);
        activity.refreshCallControls();
    }
}
