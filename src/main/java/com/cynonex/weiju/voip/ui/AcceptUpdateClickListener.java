/*
 * Click handler for the accept button of the call-update dialog. It logs the choice and tells the
 * dialog's owning InCallActivity to accept the pending remote call update.
 */
package com.cynonex.weiju.voip.ui;

import android.view.View;

import com.cynonex.weiju.utils.Logger2;

class AcceptUpdateClickListener implements View.OnClickListener
{
    final InCallActivity.InCallUpdateDialog holder;

    AcceptUpdateClickListener(InCallActivity.InCallUpdateDialog holder)
    {
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        Logger2.info(InCallActivity.TAG, "Call Update Accepted");
        holder.activity.acceptCallUpdate(true);
    }
}
