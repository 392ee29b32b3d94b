/*
 * Shows a non-cancelable dialog with one text field and cancel/OK buttons, prefilled and limited
 * by values read from the arguments Bundle. onCreate copies the arguments into fields, and
 * onCreateView inflates the views and wires their listeners. onActivityCreated runs after the
 * views exist and applies the text, hint, length limit and window width. A text watcher strips the
 * characters : / \ < > * ? | " and keeps OK enabled only while the field is non-empty, and either
 * button dismisses the dialog before reporting to the DialogCallback.
 */
package com.cynonex.weiju.ui.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.weiju.R;

/**
 * 文本输入框对话框
 * 
 */
public class TextInputDialog extends DialogFragment implements
        View.OnClickListener {

    public static final String TAG = TextInputDialog.class.getCanonicalName();

    private TextView mCancelView;

    TextView mOKView;

    EditText mInputEditText;

    /**
     * Stays null unless setCallback is called, and then a click only dismisses the dialog.
     */
    private DialogCallback mCallback;

    private String mDefaultString;

    private String mHintString;

    /**
     * Read from the arguments with a default of 32 characters and applied as a LengthFilter.
     */
    private int mEditMaxLength;

    /**
     * 创建实例
     * 
     * @param args Bundle对象
     * @return TextInputDialog对象
     */
    public static TextInputDialog newInstance(Bundle args) {
        TextInputDialog ret = new TextInputDialog();
        ret.setArguments(args);
        return ret;
    }

    /**
     * setText here fires the text watcher, so a non-empty default string enables OK before the
     * user types. The caret goes after the last character, and the window is twice the two-button
     * width.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInputEditText.setText(mDefaultString);
        mInputEditText.setHint(mHintString);
        mInputEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(
                mEditMaxLength)});
        mInputEditText.setSelection(mInputEditText.length());
        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.dialog_two_btn_width);

        getDialog().getWindow().setLayout(width * 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches don't close the dialog, so only the two buttons end it.
        setCancelable(false);

        Bundle bundle = getArguments();
        mDefaultString = bundle.getString("com.cynonex.weiju.nickname");
        mHintString = bundle.getString("com.cynonex.weiju.hint");
        mEditMaxLength = bundle.getInt("com.cynonex.weiju.maxlength", 32);
        // Missing or empty values become "" so setText and setHint get no null.
        if (TextUtils.isEmpty(mDefaultString)) {
            mDefaultString = "";
        }
        if (TextUtils.isEmpty(mHintString)) {
            mHintString = "";
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_text_input, null);

        mCancelView = (TextView) contentView.findViewById(R.id.leftTextView);
        mOKView = (TextView) contentView.findViewById(R.id.rightTextView);
        mInputEditText = (EditText) contentView.findViewById(R.id.pwEditText);

        mCancelView.setTag(Integer.valueOf(305));
        mOKView.setTag(Integer.valueOf(304));
        mCancelView.setText(R.string.general_cancel);
        mOKView.setText(R.string.general_ok);

        mCancelView.setOnClickListener(this);
        mOKView.setOnClickListener(this);
        // Starts disabled, and onTextChanged enables it once the field holds text.
        mOKView.setEnabled(false);
        mInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getDialog().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
        });
        mInputEditText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() <= 0) {
                    mOKView.setEnabled(false);
                } else {
                    mOKView.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                /* 过滤特殊字符 */
                if (temp.length() > 0) {
                    selectionStart = mInputEditText.getSelectionStart();
                    selectionEnd = mInputEditText.getSelectionEnd();
                    // Text is accepted only if it contains none of : / \ < > * ? | ". Otherwise
                    // every such character is removed and an error is shown.
                    if (!temp.toString().matches("[^:/\\\\<>*?|\"]+")) {
                        // The new caret is the count of kept characters before the old caret. For
                        // "ab:c" with the caret at 3, the prefix "ab:" filters to "ab", giving 2,
                        // and the text becomes "abc".
                        int cursor = s.toString()
                                .substring(0, Math.max(selectionStart, 0))
                                .replaceAll("[:/\\\\<>*?|\"]", "").length();
                        s.replace(0, s.length(),
                                s.toString().replaceAll("[:/\\\\<>*?|\"]", ""));
                        mInputEditText.setError(TextInputDialog.this
                                .getString(R.string.text_input_error));
                        // Setting the text runs the watcher again, but any nested pass sees text
                        // without those characters and changes nothing more.
                        mInputEditText.setText(s);
                        // The caret is set only strictly inside the text; in the example 2 < 3, so
                        // it lands between "ab" and "c".
                        if (cursor > 0
                                && cursor < s.length()) {
                            mInputEditText.setSelection(cursor);
                        }
                    }
                }
            }
        });
        return contentView;
    }

    /**
     * The dialog is dismissed before the callback runs. For OK the trimmed text rides on the view
     * under R.id.tag_first, so text of only spaces arrives as an empty string even though OK was
     * enabled. The callback also gets the action tag and this fragment's tag.
     */
    @Override
    public void onClick(View v) {
        Integer action = (Integer) v.getTag();
        if (action == 304) {
            v.setTag(R.id.tag_first, mInputEditText.getText().toString().trim());
        }

        this.dismiss();
        if (mCallback != null) {
            mCallback.callback(v, action, getTag());
        }
    }

    public void setCallback(DialogCallback callback) {
        mCallback = callback;
    }
}
