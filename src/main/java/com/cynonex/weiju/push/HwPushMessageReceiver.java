/*
 * Receives callbacks from the push agent SDK. Raw messages in onPushMsg are turned into text and
 * passed to PushCenter under PLATFORM_HUAWEI when not empty. Opening a notification or pressing
 * its button cancels that notification by the id in the extras and logs its message, and token
 * callbacks are only logged.
 */
package com.cynonex.weiju.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

public class HwPushMessageReceiver extends PushEventReceiver{
    private final String TAG = HwPushMessageReceiver.class.getSimpleName();
    
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // Id 0 is treated as absent, since getInt returns the default 0 when the key is
            // missing, so nothing is cancelled then.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }

            String message = extras.getString("pushMsg");
            Log.i(TAG, "onEvent 推送消息:" + message);
        }
    }
    
    @Override
    public boolean onPushMsg(Context context, byte[] msgBytes, Bundle extras) {
        // Decoded with the platform default charset; an empty byte array gives an empty string,
        // which takes the else branch and is not forwarded.
        String message = new String(msgBytes);
        Log.i(TAG, "onPushMsg 推送消息:" + message);
        if (!TextUtils.isEmpty(message)) {
            PushCenter.getInstance().handlePush(PushCenter.PLATFORM_HUAWEI, message);
        } else {
            Log.i(TAG, "message is null.");
        }
        return false;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Log.d(TAG, content);
    }
}
