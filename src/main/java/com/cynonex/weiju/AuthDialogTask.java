/*
 * Shows the authorization confirmation dialog. It attaches the dialog to the top activity when one
 * exists, and uses a global dialog otherwise. The dialog's result goes back to the application as
 * its callback.
 */
package com.cynonex.weiju;

import android.app.Activity;

import com.cynonex.weiju.ui.activity.ActivityManager;
import com.cynonex.weiju.utils.DialogUtils;

class AuthDialogTask implements Runnable {
    final WeijuApplication app;

    AuthDialogTask(WeijuApplication application) {
        this.app = application;
    }

    public void run() {
        // A dialog that is already showing is left alone, so posting this task repeatedly never
        // stacks dialogs; a dismissed one is replaced.
        if (app.confirmDialog == null || !app.confirmDialog.isShowing()) {
            Activity aty = ActivityManager.instance().getTopActivity();
            if (aty != null) {
                app.confirmDialog = DialogUtils.createConfirmDialog(aty, app.getResources()
                        .getString(R.string.common_comfirm_auth), "auth");
                // Only the activity-bound dialog is made non-cancelable; the global one keeps its
                // default.
                app.confirmDialog.setCancelable(false);
            } else {
                app.confirmDialog = DialogUtils.createGlobalConfirmDialog(app.getApplicationContext(), app.getResources()
                        .getString(R.string.common_comfirm_auth), "auth");
            }
            app.confirmDialog.setCallback(app);
            app.confirmDialog.show();
        }
    }
}
