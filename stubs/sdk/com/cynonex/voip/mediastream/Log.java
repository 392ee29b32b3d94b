// Stand-in for the Cynonex VoIP SDK's media-stream log (not served).
package com.cynonex.voip.mediastream;

/**
 * Writes its arguments, joined, to the Android log under the tag "CynonexVoip".
 */
public final class Log {
    private static final String TAG = "CynonexVoip";

    private Log() {
    }

    public static void d(Object... parts) {
        android.util.Log.d(TAG, join(parts));
    }

    public static void e(Object... parts) {
        android.util.Log.e(TAG, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            sb.append(p);
        }
        return sb.toString();
    }
}
