/*
 * Receives a dialog's source view, action code and caller tag.
 */
package com.cynonex.weiju.ui.dialog;

import android.view.View;

public interface DialogCallback {
    public void callback(View source, int what, Object tag);
}
