// Stand-in for the Huawei push agent SDK (not served). requestToken gives the install one token
// (kept in the preferences file "hwpush") and broadcasts it to the app; deliver(Context, byte[]) is
// the one member beyond what the app calls: the Huawei push server's side, handing a pass-through
// message to the app that holds a token.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

/**
 * Huawei push agent: token requests and message delivery, as broadcasts to the app's package.
 */
public final class PushManager {

    private PushManager() {
    }

    public static void requestToken(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("token", null) == null) {
            prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        Intent intent = intent(context, PushReceiver.ACTION_REGISTRATION);
        intent.putExtra("device_token", prefs.getString("token", "").getBytes());
        intent.putExtra("belongId", "1");
        context.sendBroadcast(intent);
    }

    /** The server pushes a message; returns false when the app holds no token. */
    public static boolean deliver(Context context, byte[] message) {
        if (prefs(context).getString("token", null) == null) {
            return false;
        }
        Intent intent = intent(context, PushReceiver.ACTION_RECEIVE);
        intent.putExtra("msg_data", message);
        context.sendBroadcast(intent);
        return true;
    }

    private static Intent intent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("hwpush", Context.MODE_PRIVATE);
    }
}
