// Stand-in for the JPush client SDK (not served; Maven Central has only JPush's server REST SDK).
// It gives the install its registration id; nothing in the app receives JPush messages.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

/**
 * JPush client: {@link #init(Context)} makes the install's registration id once (kept in the
 * preferences file "jpush") and {@link #getRegistrationID(Context)} answers it ("" before init).
 */
public final class JPushInterface {
    private static final String TAG = "JPush";
    private static boolean debug;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("registration_id", null) == null) {
            byte[] b = new byte[9];
            new SecureRandom().nextBytes(b);
            StringBuilder id = new StringBuilder();
            for (byte x : b) {
                id.append(String.format("%02x", x));
            }
            prefs.edit().putString("registration_id", id.toString()).commit();
        }
        if (debug) {
            Log.d(TAG, "init, registration id " + prefs.getString("registration_id", ""));
        }
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
