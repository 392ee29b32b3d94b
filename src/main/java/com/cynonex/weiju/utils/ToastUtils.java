package com.cynonex.weiju.utils;

import android.content.Context;
import android.widget.Toast;

import com.cynonex.weiju.WeijuApplication;

/**
 * Shows toasts from any thread. The toast is made on the main thread with the application context,
 * so a null or finished caller context is fine; before the application exists nothing is shown.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        Context app = appContext(context);
        if (app != null) {
            show(app, app.getText(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, int resId) {
        Context app = appContext(context);
        if (app != null) {
            show(app, app.getText(resId), Toast.LENGTH_LONG);
        }
    }

    private static void show(Context context, final CharSequence text, final int duration) {
        final Context app = appContext(context);
        if (app == null || text == null) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, duration).show();
            }
        });
    }

    private static Context appContext(Context context) {
        if (context != null) {
            return context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return WeijuApplication.getInstance();
    }
}
