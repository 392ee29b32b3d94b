/*
 * Creates and finishes the settings screen's background loaders, told apart by id: 369 checks for
 * a new app version, and 385, 386 and 389 each run a NicknameCacheTask. onCreateLoader shows a
 * loading indicator keyed by the id (except for 386) before building the task. onLoadFinished
 * passes the ServiceException result to handleLoadResult, which destroys the loader and hides that
 * id's indicator. A version result stores the latest version code and refreshes the new-version
 * badge, then either opens the upgrade dialog or shows a toast.
 */
package com.cynonex.weiju.settings;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.upgrade.UpgradeComfirmDialog;
import com.cynonex.weiju.task.BaseLoader;
import com.cynonex.weiju.task.NicknameCacheTask;
import com.cynonex.weiju.task.VersionCheckTask;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * Setting LoaderCallbacks
 */
class SettingLoaderCallbacks implements LoaderManager.LoaderCallbacks<ServiceException> {
    final SettingActivity activity;

    SettingLoaderCallbacks(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
        handleLoadResult(loader, data);
    }

    @Override
    public Loader<ServiceException> onCreateLoader(int id, Bundle bundle) {
        BaseLoader loader = null;
        // The same id is used to show the indicator here and to hide it in handleLoadResult, so
        // the two must stay in step.
        if (id == 369) {
            LoaderUtils.showLoading(activity, 369);
            loader = new VersionCheckTask(activity, bundle);
        } else if (id == 385) {
            LoaderUtils.showLoading(activity, 385);
            loader = new NicknameCacheTask(activity, bundle);
        } else if (id == 386) {
            // no loading indicator for this loader
            loader = new NicknameCacheTask(activity, bundle);
        } else if (id == 389) {
            LoaderUtils.showLoading(activity, id);
            loader = new NicknameCacheTask(activity, bundle);
        }
        // Any id other than the four listed leaves loader null, and null is returned.
        return loader;
    }

    public void handleLoadResult(Loader<ServiceException> loader, ServiceException data) {
        // Destroying the loader before handling its result means a later start of the same id
        // builds a new task instead of reusing this finished one.
        activity.getLoaderManager().destroyLoader(loader.getId());
        switch (loader.getId()) {
            case 369:
                handleVersionResult((VersionCheckTask) loader, data);
                break;
            case 385:
                LoaderUtils.hideLoading(385);
                break;
            case 389:
                LoaderUtils.hideLoading(389);
                // Only the 389 path recalculates the cache size and refreshes its display after
                // the task ends.
                activity.showCacheSize(activity.calculateCacheSize());
                break;
            // Id 386 lands here: it never showed an indicator, so there is nothing to hide.
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<ServiceException> loader) {
        // nothing to do.
    }

    private void handleVersionResult(VersionCheckTask loader, ServiceException data) {
        LoaderUtils.hideLoading(369);
        // updateNewBadge compares the latest version code with the installed one, and its boolean
        // picks between the upgrade dialog and the up-to-date toast.
        if (data.isValid()) {
            boolean isNewVersion = activity.updateNewBadge(loader.latestVersion.getVersionCode(), activity.getVersionCode());
            // The latest version code is stored whether or not it is newer than the installed one.
            AccountSettings.put(
                    activity, "key.application.version", Integer.valueOf(loader.latestVersion.getVersionCode()));
            if (isNewVersion) {
                activity.upgradeInfo = loader.latestVersion;
                WeijuApplication.getInstance().setAppInfo(activity.upgradeInfo);
                // Offers the upgrade; SettingActivity.callback goes on to the download (306).
                Bundle arguments = new Bundle();
                arguments.putSerializable("com.cynonex.weiju.version", activity.upgradeInfo);
                UpgradeComfirmDialog dialog = UpgradeComfirmDialog.newInstance(arguments);
                dialog.setCallback(activity);
                dialog.show(activity.getSupportFragmentManager(), UpgradeComfirmDialog.TAG);
            } else {
                ToastUtils.show(activity, R.string.setting_application_version_is_the_latest);
            }
        } else {
            ToastUtils.show(activity, data.getUserMessage());
            // On failure -1 is stored as the version and also passed to updateNewBadge in place of
            // a latest version code.
            AccountSettings.put(activity, "key.application.version", Integer.valueOf(-1));
            activity.updateNewBadge(-1, activity.getVersionCode());
        }
    }
}
