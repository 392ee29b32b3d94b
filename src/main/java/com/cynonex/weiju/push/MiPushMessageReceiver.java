/*
 * Handles callbacks from the MiPush SDK's PushMessageReceiver. When a notification message
 * arrives, its non-empty content is forwarded to PushCenter under PLATFORM_XIAOMI; clicks are only
 * logged. Register results are logged with the first command argument as the registration id, and
 * other command results are ignored.
 */
package com.cynonex.weiju.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private final String TAG = MiPushMessageReceiver.class.getSimpleName();

    // 接收服务器推送的通知消息
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived:" + message.getContent());
        
        if (!TextUtils.isEmpty(message.getContent())) {
            PushCenter.getInstance().handlePush(PushCenter.PLATFORM_XIAOMI, message.getContent());
        } else {
            Log.i(TAG, "message is null");
        }
    }

    // 接收服务器推送的通知消息被点击的信息
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    	// A click only logs; forwarding to PushCenter happens solely in
    	// onNotificationMessageArrived.
    	Log.d(TAG, "onNotificationMessageClicked:" + message.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();

        // First argument, or null when the list is null or empty; on a successful register it is
        // logged as the regid.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        
        if ("register".equals(command)) {
            // Result code 0 counts as success; any other code is logged as a failure without the
            // code itself.
            if (message.getResultCode() == 0L) {
            	Log.e(TAG, "MiPush register success, regid = " + cmdArg1);
            } else {
            	Log.e(TAG, "MiPush register fail");
            }
        }

    }

}
