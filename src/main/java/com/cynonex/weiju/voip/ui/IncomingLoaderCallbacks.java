/*
 * Loader callbacks for IncomingCallActivity's two request loaders, ids 450 and 294. Creating a
 * loader shows a loading indicator keyed by the id and builds the matching task. A finished load
 * destroys the loader, hides the indicator and shows a toast for success or failure.
 */
package com.cynonex.weiju.voip.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.BaseLoader;
import com.cynonex.weiju.task.ElevatorTipPage;
import com.cynonex.weiju.task.UnlockTask;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

class IncomingLoaderCallbacks implements LoaderManager.LoaderCallbacks
{
    final IncomingCallActivity activity;

    IncomingLoaderCallbacks(IncomingCallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader loader, final Object result)
    {
        // The cast requires both tasks to deliver a ServiceException, and a valid one means the
        // request succeeded.
        handleLoadFinished(loader, (ServiceException) result);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
    }

    // Loader id 450 unlocks the door, 294 calls the elevator
    @Override
    public Loader<ServiceException> onCreateLoader(int id, Bundle params)
    {
        // An unknown id keeps this null, so no loader is created and no indicator appears.
        BaseLoader loader = null;
        if (450 == id)
        {
            LoaderUtils.showLoading(activity, 450);
            loader = new UnlockTask(activity, params);
        }
        else if (294 == id)
        {
            LoaderUtils.showLoading(activity, 294);
            loader = new ElevatorTipPage(activity, params);
        }

        return loader;
    }

    public void handleLoadFinished(Loader<ServiceException> loader, ServiceException e)
    {
        // Destroying the loader by its id allows a later request with the same id to run again
        // rather than reuse this result.
        activity.getLoaderManager().destroyLoader(loader.getId());
        final int loaderType = loader.getId();

        if (450 == loaderType)
        {
            LoaderUtils.hideLoading(loaderType);

            // On failure the user sees the exception's own message. On success a fixed string
            // resource is shown.
            if (e.isValid())
            {
                ToastUtils.show(activity, R.string.call_incall_prompt_unlock_success);
            }
            else
            {
                ToastUtils.show(activity, e.getUserMessage());
            }
        }
        else if (294 == loaderType)
        {
            LoaderUtils.hideLoading(loaderType);
            if (e.isValid())
            {
                ToastUtils.show(activity, R.string.call_incall_prompt_call_elevator_success);
            }
            else
            {
                ToastUtils.show(activity, e.getUserMessage());
            }

        }
    }
}
