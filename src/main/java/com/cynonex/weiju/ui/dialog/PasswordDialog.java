/*
 * A dialog fragment that asks for a password and passes it to a DialogCallback; it cannot be
 * cancelled. The OK view stays disabled until the field holds text, and a checkbox switches
 * between plain and masked display. Focusing the field asks for the soft keyboard. On OK the
 * trimmed entry is attached to the OK view under R.id.tag_first and reported without closing the
 * dialog. Cancel closes the dialog and is reported too, so the caller decides when an accepted
 * password ends the dialog.
 */
package com.cynonex.weiju.ui.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.weiju.R;

public class PasswordDialog extends DialogFragment implements View.OnClickListener {

    public final static String TAG = PasswordDialog.class.getCanonicalName();
    private DialogCallback mCallback;

    TextView mOKView;
    EditText mPWEditText;
    private TextView mCancelView;
    private CheckBox mPWCheckBox;

    public static PasswordDialog newInstance(Bundle bundle) {
        PasswordDialog pwDialog = new PasswordDialog();
        pwDialog.setArguments(bundle);
        return pwDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.dialog_two_btn_width);
        // The window is twice the two-button width dimension, with height following the content.
        getDialog().getWindow().setLayout(width * 2, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A back press or an outside touch cannot close it; only the cancel view or a dismiss call
        // from the caller can.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // setStyle must come before super.onCreateDialog so the created dialog uses this theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
        Dialog dia = super.onCreateDialog(savedInstanceState);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dia;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.dialog_password, null);
        mCancelView = (TextView) mainView.findViewById(R.id.leftTextView);
        mOKView = (TextView) mainView.findViewById(R.id.rightTextView);
        mPWEditText = (EditText) mainView.findViewById(R.id.pwEditText);
        mPWCheckBox = (CheckBox) mainView.findViewById(R.id.pwCheckBox);

        // Code 305 marks cancel and 304 marks OK; onClick branches on these.
        mCancelView.setTag(Integer.valueOf(305));
        mOKView.setTag(Integer.valueOf(304));
        mCancelView.setText(R.string.general_cancel);
        mOKView.setText(R.string.general_ok);
        mCancelView.setOnClickListener(this);
        mOKView.setOnClickListener(this);
        // Starts disabled because the field starts empty; the watcher below keeps it in step with
        // the text.
        mOKView.setEnabled(false);
        mPWEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        mPWEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables OK, including spaces only. For example, "  " enables
                // OK, yet the trimmed value sent is an empty string.
                if (s.length() <= 0) {
                    mOKView.setEnabled(false);
                } else {
                    mOKView.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPWCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the characters plainly and unchecked masks them. The selection
                    // is then moved to the end so the cursor stays after the last character.
                    mPWEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPWEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mPWEditText.setSelection(mPWEditText.getText().toString().length());
            }
        });
        return mainView;
    }

    @Override
    public void onClick(View v) {
        int cmd = (Integer) v.getTag();
        if (cmd == 304) {
            // The password is stored on the clicked view as a keyed tag, and the caller reads it
            // with v.getTag(R.id.tag_first). Only the other code reaches dismiss, so on OK the
            // caller must close the dialog itself.
            v.setTag(R.id.tag_first, mPWEditText.getText().toString().trim());
        } else {
            dismiss();
        }
        if (mCallback != null) {
            mCallback.callback(v, cmd, getTag());
        }
    }

    /**
     * 设置回调
     *
     * @param callback
     */
    public void setCallback(DialogCallback callback) {
        mCallback = callback;
    }
}
