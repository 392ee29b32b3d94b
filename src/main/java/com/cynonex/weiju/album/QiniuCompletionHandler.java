/*
 * Qiniu completion callback for PhotoUploadTask. It marks the task failed unless the status is 200
 * or 614, saves the response for the network-broken check, and clears uploading to release the
 * wait loop.
 */
package com.cynonex.weiju.album;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

class QiniuCompletionHandler implements UpCompletionHandler {
    final PhotoUploadTask owner;

    QiniuCompletionHandler(PhotoUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        // 200 为成功，614 为文件已存在
        if((info.statusCode != 200) && (info.statusCode != 614)) {
            owner.failed = true;
        }
        owner.responseInfo = info;
        // Cleared last: the volatile write makes failed and responseInfo visible to the thread
        // that sees uploading turn false.
        owner.uploading = false;
    }
}
