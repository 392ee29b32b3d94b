// Stand-in for the Xiaomi MiPush client SDK (not served). Registration gives the install one
// registration id (kept in the preferences file "mipush") and reports it to the app's
// PushMessageReceiver; deliver(Context, String) is the one member beyond what the app calls: the
// MiPush server's side, handing a notification message to the registered app.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/**
 * MiPush client. Broadcasts go to the app's package: {@link #ACTION_RECEIVE_MESSAGE} (command
 * results) and {@link #ACTION_MESSAGE_ARRIVED} (messages).
 */
public final class MiPushClient {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String COMMAND_REGISTER = "register";
    static final String EXTRA_COMMAND = "key_command";
    static final String EXTRA_MESSAGE = "key_message";

    private MiPushClient() {
    }

    /** Registers the app (an empty app id or key fails with result code 1). */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        boolean ok = appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0;
        if (ok && prefs.getString("regid", null) == null) {
            prefs.edit().putString("regid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        if (ok) {
            prefs.edit().putString("app_id", appId).commit();
        }
        String regId = prefs.getString("regid", null);
        Logger.log("register " + (ok ? "ok, regid " + regId : "failed: no app id or key"));
        send(context, ACTION_RECEIVE_MESSAGE, EXTRA_COMMAND, new MiPushCommandMessage(COMMAND_REGISTER,
                ok ? Collections.singletonList(regId) : Collections.<String>emptyList(), ok ? 0L : 1L));
    }

    /** The install's registration id, or null before a successful registration. */
    private static String regId(Context context) {
        return prefs(context).getString("regid", null);
    }

    /** The server pushes a notification message; returns false when the app is not registered. */
    public static boolean deliver(Context context, String content) {
        if (regId(context) == null) {
            return false;
        }
        send(context, ACTION_MESSAGE_ARRIVED, EXTRA_MESSAGE, new MiPushMessage(content));
        return true;
    }

    private static void send(Context context, String action, String key, Serializable value) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }
}
