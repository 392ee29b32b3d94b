package com.cynonex.weiju.utils;

import android.content.Context;
import android.view.WindowManager;

import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;

/**
 * Builds the app's confirmation dialogs and formats names for display.
 */
public class DialogUtils {

    /** A confirmation dialog owned by an activity; tag is one of the ConfirmDialog constants. */
    public static ConfirmDialog createConfirmDialog(Context context, String message, String tag) {
        return new ConfirmDialog(context, message, tag, R.style.CustomDialog);
    }

    /**
     * A confirmation dialog shown without an activity (application context): a system alert
     * window above whatever is on screen.
     */
    public static ConfirmDialog createGlobalConfirmDialog(Context context, String message, String tag) {
        ConfirmDialog dialog = createConfirmDialog(context, message, tag);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return dialog;
    }

    /** The display form of a name from the server: trimmed; null for a null or blank name. */
    public static String formatTitle(String name) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        return name.trim();
    }
}
