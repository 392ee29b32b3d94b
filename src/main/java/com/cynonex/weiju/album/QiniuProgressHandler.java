/*
 * Forwards Qiniu's per-file progress to the task's listener with the current file index and total.
 * The fraction is scaled and truncated, so 0.457 gives 45.
 */
package com.cynonex.weiju.album;

import com.qiniu.android.storage.UpProgressHandler;

class QiniuProgressHandler implements UpProgressHandler {

    final PhotoUploadTask owner;

    QiniuProgressHandler(PhotoUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public void progress(String key, double percent) {
        if(owner.listener != null) {
            owner.listener.onProgress(owner.record.getId(), owner.taskId, owner.index, owner.total, (int) (percent * 100));
        }
    }
}
