// Stand-in for Qiniu's Android SDK (see UploadManager for why): told when an upload ends.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Called on the main looper with the key, the status and the server's JSON answer (null on error).
 */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
