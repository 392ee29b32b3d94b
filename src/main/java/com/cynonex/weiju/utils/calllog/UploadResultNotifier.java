/*
 * Runs on the main thread after an upload completes and shows a toast built from the recorder's
 * uploadSucceeded flag and stored context. On success the message includes the remote key; on
 * failure it is a plain failure text.
 */
package com.cynonex.weiju.utils.calllog;

import com.cynonex.weiju.utils.ToastUtils;

/**
 * Shows the upload result on the main thread. key is the remote key, appended to the displayed
 * address.
 */
class UploadResultNotifier implements Runnable {
    final CallLogUploadHandler handler;

    final String key;

    UploadResultNotifier(CallLogUploadHandler handler, String key) {
        this.handler = handler;
        this.key = key;
    }

    @Override
    public void run() {

        // The flag is read at run time rather than passed in, so it reflects the value the handler
        // set just before posting.
        String msg = handler.recorder.uploadSucceeded ? "上传成功！\r\n地址：http://logs.example/"
                + key : "上传失败！";
        ToastUtils.show(handler.recorder.context, msg);

        // 成功时重复提示，延长显示时间
        if (handler.recorder.uploadSucceeded) {
            ToastUtils.show(handler.recorder.context, msg);
            msg = handler.recorder.uploadSucceeded ? "上传成功！\r\n地址：http://logs.example/"
                    + key : "上传失败！";
            ToastUtils.show(handler.recorder.context, msg);
            msg = handler.recorder.uploadSucceeded ? "上传成功！\r\n地址：http://logs.example/"
                    + key : "上传失败！";
            ToastUtils.show(handler.recorder.context, msg);
            msg = handler.recorder.uploadSucceeded ? "上传成功！\r\n地址：http://logs.example/"
                    + key : "上传失败！";
            ToastUtils.show(handler.recorder.context, msg);
        }
    }
}
