// Stand-in for the Xiaomi MiPush client SDK (not served): the app's receiver base.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for {@link MiPushClient#ACTION_RECEIVE_MESSAGE} and
 * {@link MiPushClient#ACTION_MESSAGE_ARRIVED}; turns the SDK's broadcasts into the callbacks.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(MiPushClient.EXTRA_COMMAND);
        Object message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        if (MiPushClient.ACTION_MESSAGE_ARRIVED.equals(intent.getAction()) && message instanceof MiPushMessage) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (command instanceof MiPushCommandMessage) {
                MiPushCommandMessage cmd = (MiPushCommandMessage) command;
                if (MiPushClient.COMMAND_REGISTER.equals(cmd.getCommand())) {
                    onReceiveRegisterResult(context, cmd);
                }
                onCommandResult(context, cmd);
            } else if (message instanceof MiPushMessage) {
                onNotificationMessageClicked(context, (MiPushMessage) message);
            }
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
