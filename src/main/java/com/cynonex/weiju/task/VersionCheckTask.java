/*
 * Checks for an app update when onLoad gets id 369. VersionCallback stores the remote version
 * listing. checkVersion then takes the first entry whose type matches the listing's own type and
 * copies it into latestVersion. result ends as SUCCESS, as VERSION_NOT_FOUND when no entry
 * matches, or as VERSION_INVALID_URL when the matching entry has no URL.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.net.request.version.VersionRequest;
import com.cynonex.weiju.net.response.version.VersionInfo;
import com.cynonex.weiju.net.response.version.VersionResponse;
import com.cynonex.weiju.result.ServiceException;

public class VersionCheckTask extends BaseLoader {

    public VersionInfo latestVersion;
    VersionResponse versionResponse;

    public VersionCheckTask(Context context, Bundle extras) {
        super(context, extras);
    }

    @Override
    public void onLoad(int id) {
        switch (id) {
            case 369:
                checkVersion();
                break;
        }
    }

    private void checkVersion() {

        // One specific build type uses a different host for the listing; every other build uses
        // this default address.
        VersionRequest request = new VersionRequest("http://www.update-host.example:8804/APP_RELEASE/android/version.txt");
        if ("partnerbrand".equals(com.cynonex.weiju.AppConfig.BUILD_TYPE)) {
            request = new VersionRequest("http://partner-host.example:8804/APP_RELEASE/android/version.txt");
        }

        request.setCallback(new VersionCallback(this, request));

        start(request);

        // Assumes VersionCallback has set result by the time start returns; an invalid result
        // skips parsing and leaves latestVersion unchanged.
        if (!result.isValid()) {
            return;
        }

        latestVersion = new VersionInfo();
        latestVersion.setType(versionResponse.getType());

        // Preset to not-found so the loop only overwrites it on a match; after the break, later
        // entries of the same type are ignored.
        result = new ServiceException(ServiceException.ResultCode.VERSION_NOT_FOUND);

        for (VersionInfo info : versionResponse.getVersions()) {

            if (info.getType() != latestVersion.getType()) {
                continue;
            }

            latestVersion.setVersionName(info.getVersionName());
            latestVersion.setVersionCode(info.getVersionCode());
            latestVersion.setUrl(info.getUrl());
            latestVersion.setDescription(info.getDescription());
            latestVersion.setForce(info.isForce());

            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
            break;
        }

        // if there are no version item with url, then mark it failed
        if (result.isValid()
                && TextUtils.isEmpty(latestVersion.getUrl())) {
            // For example, a matching entry with an empty URL turns SUCCESS into
            // VERSION_INVALID_URL, while a not-found result stays as it is.
            result = new ServiceException(ServiceException.ResultCode.VERSION_INVALID_URL);
        }
    }
}
