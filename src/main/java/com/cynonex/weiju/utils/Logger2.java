package com.cynonex.weiju.utils;

import android.util.Log;

import com.cynonex.weiju.AppFlags;
import com.cynonex.weiju.net.JsonConverter;

/**
 * The application's log: a thin wrapper over android.util.Log that stays silent unless
 * AppFlags.isEnabled() (set from R.bool.application_log_enable at start).
 */
public class Logger2 {

    /** Hands the request framework's log lines on to debug(). */
    public static final JsonConverter.LogListener LOG_LISTENER = new JsonConverter.LogListener() {
        @Override
        public void log(String tag, String message) {
            debug(tag, message);
        }
    };

    public static void verbose(String tag, String msg) {
        if (AppFlags.isEnabled()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (AppFlags.isEnabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (AppFlags.isEnabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (AppFlags.isEnabled()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (AppFlags.isEnabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
