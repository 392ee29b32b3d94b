package com.cynonex.weiju.net.request.version;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.version.VersionResponse;

/**
 * Fetches the version file of the app's releases from an absolute URL: one entry per release
 * type, each with its version, description and download URL.
 */
public class VersionRequest extends AsyncCallback<VersionResponse> {

    public VersionRequest(String url) {
        super(url);
    }
}
