package com.cynonex.weiju.net.response.version;

import java.io.Serializable;

/**
 * One release of the app in the version file: its release type, version, description, download
 * URL and whether the update is forced. Travels in the extra "com.cynonex.weiju.version" to the
 * upgrade screens.
 */
public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String versionName;
    private int versionCode;
    private String url;
    private String description;
    private boolean force;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The URL the upgrade APK is downloaded from, as {@link #getUrl()}. */
    public String getDownloadUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    /** Whether the user must update, as {@link #isForce()}. */
    public boolean isForceUpdate() {
        return force;
    }
}
