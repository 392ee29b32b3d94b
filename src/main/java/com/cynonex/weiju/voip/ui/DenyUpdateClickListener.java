/*
 * Click handler for the deny button of the call-update dialog. It logs the choice and tells the
 * dialog's owning InCallActivity to refuse the pending remote call update.
 */
package com.cynonex.weiju.voip.ui;

import android.view.View;

import com.cynonex.weiju.utils.Logger2;

class DenyUpdateClickListener implements View.OnClickListener
{
    final InCallActivity.InCallUpdateDialog holder;

    DenyUpdateClickListener(InCallActivity.InCallUpdateDialog holder)
    {
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        Logger2.info(InCallActivity.TAG, "Call Update Denied");
        holder.activity.acceptCallUpdate(false);
    }
}
