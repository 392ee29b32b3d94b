package com.cynonex.weiju.net.response.version;

import java.util.List;

/**
 * The version file: the release type this build follows and the latest version of each type.
 */
public class VersionResponse {

    private int type;
    private List<VersionInfo> versions;

    public int getType() {
        return type;
    }

    public List<VersionInfo> getVersions() {
        return versions;
    }
}
