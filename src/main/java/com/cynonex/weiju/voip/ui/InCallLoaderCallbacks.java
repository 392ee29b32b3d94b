/*
 * Loader callbacks for InCallActivity's two request loaders, ids 450 and 294. onCreateLoader shows
 * a loading indicator keyed by the id and builds the matching task. When a load finishes, the
 * loader is destroyed, the indicator is hidden, and a toast reports success or the error.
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

class InCallLoaderCallbacks implements LoaderManager.LoaderCallbacks
{
    final InCallActivity activity;

    InCallLoaderCallbacks(InCallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader loader, final Object result)
    {
        // The result is cast to ServiceException, so both tasks must deliver one. A valid
        // exception object stands for success.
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
        // Any other id leaves this null, so no loader is created and no indicator is shown.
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
        // Destroying the loader first lets the same id start a fresh request later, instead of
        // returning this finished result again.
        activity.getLoaderManager().destroyLoader(loader.getId());
        final int loaderType = loader.getId();

        if (450 == loaderType)
        {
            LoaderUtils.hideLoading(loaderType);

            // isValid() decides the outcome. On failure the toast shows the exception's own user
            // message rather than a fixed string.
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
