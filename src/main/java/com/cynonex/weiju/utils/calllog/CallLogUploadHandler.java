/*
 * Receives the completion of a call-log upload and stores on the shared recorder whether it
 * succeeded. On success it closes the recorder's open CSV stream and deletes the local file, so
 * later records start a new file. It then posts UploadResultNotifier to the main looper so the
 * result toast runs on the UI thread, but only when upload() stored a context.
 */
package com.cynonex.weiju.utils.calllog;

import android.os.Handler;
import android.os.Looper;

import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.StorageUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

class CallLogUploadHandler implements UpCompletionHandler {
    final CallLogRecorder recorder;

    CallLogUploadHandler(CallLogRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        Logger2.info("CallLog", "upload url:" + key);

        LoaderUtils.hideLoading(0);

        // 614: the file already exists on the server, treated as success
        if (info.statusCode == 200 || info.statusCode == 614) {
            // The flag is set before the notifier is posted, and the notifier reads it when it
            // runs.
            recorder.uploadSucceeded = true;
        } else {
            recorder.uploadSucceeded = false;
        }

        // The stream is closed and set to null before the file is deleted. If close() throws, the
        // stream stays non-null, but the file is still deleted.
        if (recorder.uploadSucceeded) {
            if (null != recorder.outputStream) {
                try {
                    recorder.outputStream.close();
                    recorder.outputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            StorageUtils.deleteFile(new File(CallLogRecorder.LOCAL_LOG_DIR, "call-log-android.csv"));
        }

        if (null != recorder.context) {
            new Handler(Looper.getMainLooper()).post(new UploadResultNotifier(this, key));
        }
    }
}
