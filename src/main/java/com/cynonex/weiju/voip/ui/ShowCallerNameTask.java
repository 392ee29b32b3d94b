/*
 * Shows the incoming call's title in the contact name view when the title is not empty, otherwise
 * leaves the current text, and then moves the screen to the waiting-for-connection state.
 */
package com.cynonex.weiju.voip.ui;

import android.text.TextUtils;

class ShowCallerNameTask implements Runnable
{
    final IncomingCallActivity activity;

    ShowCallerNameTask(IncomingCallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (!TextUtils.isEmpty(activity.incomingTitle))
        {
            activity.contactName.setText(activity.incomingTitle);
        }
        activity.updateUi(IncomingCallActivity.CallUiState.WAIT_CONNECTED, null);
    }
}
