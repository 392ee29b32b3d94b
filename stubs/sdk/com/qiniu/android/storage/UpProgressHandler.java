// Stand-in for Qiniu's Android SDK (see UploadManager for why): told how far an upload is.
package com.qiniu.android.storage;

/**
 * Called on the main looper with the share sent so far, from 0 to 1.
 */
public interface UpProgressHandler {
    void progress(String key, double percent);
}
