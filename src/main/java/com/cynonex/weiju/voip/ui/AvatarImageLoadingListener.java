/*
 * Image-loader callback for a snapshot download started by IncomingCallActivity.SnapshotTask. A
 * failed load posts the activity's snapshotTask again after 200 ms, counting attempts in the task.
 * A completed load marks the picture as downloaded, closes the call-log record with the URL, and
 * then adds the capture time to the URL as a query string.
 */
package com.cynonex.weiju.voip.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.calllog.CallLogRecorder;

class AvatarImageLoadingListener implements ImageLoadingListener {
    final IncomingCallActivity.SnapshotTask holder;

    AvatarImageLoadingListener(IncomingCallActivity.SnapshotTask holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        // Retry the snapshot download up to 30 times
        if (holder.retryCount < 30 && holder.activity.snapshotTask != null) {

            Logger2.debug("test", "Call picuture failed");

            holder.retryCount++;

            // The retry runs 200 ms later on the activity's handler, using whatever snapshotTask
            // the activity holds at that moment.
            holder.activity.handler.postDelayed(holder.activity.snapshotTask, 200);
        }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        holder.activity.pictureState = IncomingCallActivity.PictureState.DOWNLOADED;
        CallLogRecorder.getInstance().setRecordEnd(System.currentTimeMillis(), holder.activity.pictureUrl);
        // The record is closed with the plain URL before the query is added, so a url of u ends up
        // as u?lastCaptureTime only afterwards.
        holder.activity.pictureUrl = holder.activity.pictureUrl + "?" + holder.lastCaptureTime;

        Logger2.debug("test", "Call picuture end");

    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }
}
