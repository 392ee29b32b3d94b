/*
 * Shows a help layout in a title-less dialog with a transparent window background and a width
 * taken from the dialog_width dimension. onCreateDialog sets up the window, and onCreateView
 * inflates the layout and wires its cancel text. onActivityCreated sizes the window once it
 * exists. Tapping the cancel text dismisses the dialog.
 */
package com.cynonex.weiju.ui.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cynonex.weiju.R;

/**
 * 使用帮助对话框
 */
public class WaveAKeyHelpDialog extends DialogFragment implements
        View.OnClickListener {

    public static final String TAG_IMMEDIATELY = "tag.immediately";

    private final static String TAG = WaveAKeyHelpDialog.class
            .getCanonicalName();
    /**
     * Holds the dialog built in onCreateDialog, while the sizing code reaches the window through
     * getDialog.
     */
    private Dialog mDialog;

    private TextView mCancelBtn;

    /**
     * 创建弹出框对象
     *
     * @return WaveAKeyHelpDialog 对象
     */
    public static WaveAKeyHelpDialog build() {
        return new WaveAKeyHelpDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before the superclass builds the dialog so the new dialog uses it.
        setStyle(STYLE_NORMAL, R.style.CustomDialog);
        mDialog = super.onCreateDialog(savedInstanceState);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(
                R.drawable.bg_transparent);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment attaches the view.
        View contentView = inflater.inflate(R.layout.dialog_wave_akey_help,
                container, false);
        mCancelBtn = (TextView) contentView.findViewById(R.id.cancelTextView);
        mCancelBtn.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.dialog_width);
        // Only the width is fixed, and the height follows the content.
        getDialog().getWindow().setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTextView:
                dismiss();
                break;
        }
    }
}
