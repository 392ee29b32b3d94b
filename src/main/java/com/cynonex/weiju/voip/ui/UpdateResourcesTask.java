/*
 * Runnable, posted after each call-state change, that passes the in-call activity its own
 * Resources through updateResources.
 */
package com.cynonex.weiju.voip.ui;

class UpdateResourcesTask implements Runnable
{
    final InCallCoreListener listener;

    UpdateResourcesTask(InCallCoreListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.activity.updateResources(listener.activity.getResources());
    }

}
