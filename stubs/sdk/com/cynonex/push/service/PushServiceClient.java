// Stand-in for the Cynonex push service client (not served; the real one keeps a connection to the
// push server). It records the registration; deliver(Context, byte[]) is the one member beyond what
// the app calls: the push server's side, handing a message to the registered app.
//
// Packet format (what DdpushReceiver reads): the bytes 'x','V','4',0x12, then the body offset as a
// 4-byte little-endian int, then the head JSON from byte 8 to the offset, then the body JSON.
package com.cynonex.push.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Registers this install's id with a push server (host, port, type) and hands messages on as the
 * broadcast {@link #ACTION_MESSAGE} with the packet in the byte[] extra {@link #EXTRA_MESSAGE}.
 */
public final class PushServiceClient {
    public static final String ACTION_MESSAGE = "com.cynonex.push.android.intent.MESSAGE";
    public static final String EXTRA_MESSAGE = "extra.message";
    private static final String TAG = "PushServiceClient";
    private static boolean debug;

    private PushServiceClient() {
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void register(Context context, String host, int port, int type, String regId) {
        record(context, host, port, type, regId);
    }

    public static void updateRegistration(Context context, String host, int port, int type, String regId) {
        record(context, host, port, type, regId);
    }

    private static void record(Context context, String host, int port, int type, String regId) {
        prefs(context).edit().putString("host", host).putInt("port", port).putInt("type", type)
                .putString("registration_id", regId).commit();
        if (debug) {
            Log.d(TAG, "registered " + regId + " with " + host + ":" + port + " type " + type);
        }
    }

    /** The id this install registered, or null before registration. */
    private static String registrationId(Context context) {
        return prefs(context).getString("registration_id", null);
    }

    /**
     * The push server delivers a packet: when this install is registered it is broadcast to the
     * app (its receiver for {@link #ACTION_MESSAGE}); returns whether it was.
     */
    public static boolean deliver(Context context, byte[] packet) {
        if (registrationId(context) == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, packet);
        context.sendBroadcast(intent);
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("cynonex_push", Context.MODE_PRIVATE);
    }
}
