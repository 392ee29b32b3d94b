// Stand-in for the Huawei push agent SDK (not served): the app's receiver base.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

/**
 * Declared in the manifest for the {@link PushReceiver} actions; turns them into the callbacks.
 */
public abstract class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (PushReceiver.ACTION_REGISTRATION.equals(intent.getAction())) {
            byte[] token = extras.getByteArray("device_token");
            onToken(context, token == null ? null : new String(token), extras);
        } else if (PushReceiver.ACTION_RECEIVE.equals(intent.getAction())) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if (PushReceiver.ACTION_CLICK.equals(intent.getAction())) {
            onEvent(context, PushReceiver.Event.NOTIFICATION_OPENED, extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }
}
