/*
 * Runnable that holds a call handed over by IncomingCallActivity's CoreListener, so that the
 * activity's bindCall runs later on whatever thread the task is posted to.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.voip.core.CynonexVoipCall;

class ForwardCallTask implements Runnable
{
    final IncomingCallActivity.CoreListener holder;
    final CynonexVoipCall call;

    ForwardCallTask(IncomingCallActivity.CoreListener holder, CynonexVoipCall call)
    {
        this.holder = holder;
        this.call = call;
    }

    @Override
    public void run()
    {
        holder.activity.bindCall(call);
    }
}
