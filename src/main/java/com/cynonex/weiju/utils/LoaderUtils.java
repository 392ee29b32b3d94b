package com.cynonex.weiju.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Blocking progress dialogs keyed by an id (usually the loader id): shown when a job starts and
 * hidden with the same id when it ends, from any class and any thread. A dialog needs an
 * Activity that is not finishing; for any other context nothing is shown.
 */
public class LoaderUtils {

    private static final String TAG = "LoaderUtils";

    private static final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    public static void showLoading(Context context, int id) {
        showLoading(context, id, null);
    }

    public static void showLoading(final Context context, final int id, final String message) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dismiss(dialogs.remove(id));
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    Logger2.warn(TAG, "no activity to show loading " + id);
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                if (message != null && message.length() > 0) {
                    dialog.setMessage(message);
                }
                dialog.show();
                dialogs.put(id, dialog);
            }
        });
    }

    public static void hideLoading(final int id) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dismiss(dialogs.remove(id));
            }
        });
    }

    /** Hides every loading dialog that is showing. */
    public static void hideLoading() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Dialog dialog : dialogs.values()) {
                    dismiss(dialog);
                }
                dialogs.clear();
            }
        });
    }

    private static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the activity's window is already gone
            Logger2.warn(TAG, "dismiss: " + e.getMessage());
        }
    }
}
