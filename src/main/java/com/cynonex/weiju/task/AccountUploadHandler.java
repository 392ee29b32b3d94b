/*
 * Upload-completion callback for an AccountTask that writes its outcome into the owner's shared
 * fields. A status of 200 or 614 leaves uploadFailed untouched, any other status sets it, and
 * loading is cleared in every case.
 */
package com.cynonex.weiju.task;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.Logger2;

import org.json.JSONObject;

class AccountUploadHandler implements UpCompletionHandler {

    final AccountTask owner;

    AccountUploadHandler(AccountTask owner) {
        this.owner = owner;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        if (AppConfig.isDemoMode()) {
            Logger2.info(AccountTask.TAG, "AccountLoader complete " + key + " " + info.statusCode + " ");
        }

        if (info.statusCode == 200 || info.statusCode == 614) {
        } else {
            owner.uploadFailed = true;
        }

        owner.loading = false;
    }

}
