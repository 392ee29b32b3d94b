// Stand-in for Qiniu's Android SDK (see UploadManager for why): lets the caller cancel an upload.
package com.qiniu.android.storage;

/**
 * Asked between chunks; true stops the upload with ResponseInfo.Cancelled.
 */
public interface UpCancellationSignal {
    boolean isCancelled();
}
