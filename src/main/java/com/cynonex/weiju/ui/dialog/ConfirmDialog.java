/*
 * A two-button confirmation dialog that shows a message and reports the user's choice through a
 * DialogCallback. The message and a caller-supplied tag object are fixed at construction. onCreate
 * builds the view and sizes the window, and only after that can setButtonText relabel the buttons.
 * A button click dismisses the dialog, and a back press goes through the platform's cancel
 * handling. In both cases the callback gets the source view, an integer code and the tag.
 */
package com.cynonex.weiju.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.cynonex.weiju.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public final static String TAG = ConfirmDialog.class.getCanonicalName();

    public static final String CLEAR = "clear";
    public static final String LOGOUT = "logout"; // 退出登录
    public static final String UNBIND = "unbind"; // 解除绑定
    public static final String REBIND = "rebind"; // 重新绑定

    public static final String AHTH = "auth"; // 认证
    public static final String CALL = "call";
    public static final String DELETE = "delete";
    public static final String ELEVATOR_CALL = "elevator_call";// 电梯竞价
    public static final String LOGIN_VERIFICATION = "login_verification";// 登錄验证
    public static final String MODIFY_PORTRAIT = "modify_portrait";// 修改头像
    public static final String EMPTY_APARTMENT = "empty_apartment";
    public static final String READ = "read";
    public static final String SET_ALARM_MODE = "set_alarm_mode";
    public static final String CLEAN_CACHE = "clean_cache";  // 清除缓存

    private TextView mTitleTextView;
    private TextView mCancelTextView;
    private TextView mOKTextView;
    private DialogCallback mCallback;
    private String mMsg;
    private Object mTag;
    /**
     * Holds the last value given to setCancelable so that onCreate can apply it again. It stays
     * true unless a caller changes it.
     */
    private boolean mCancelable = true;

    public ConfirmDialog(Context context, String msg, Object tag, int theme) {
        super(context, theme);
        mMsg = msg;
        mTag = tag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 設置窗體無標題
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 初始化View
        initView(getLayoutInflater());
        // Applies the value stored in mCancelable again, so a setCancelable call made before
        // creation still takes effect.
        setCancelable(mCancelable);
        Resources res = getContext().getResources();
        int width = res.getDimensionPixelSize(R.dimen.dialog_two_btn_width);
        // The window is twice the two-button width dimension, with height following the content.
        // For example, a 140 px dimension gives a 280 px wide dialog.
        getWindow().setLayout(width * 2, LayoutParams.WRAP_CONTENT);
    }

    /**
     * 初始化界面
     *
     * @param inflater
     */
    public void initView(LayoutInflater inflater) {
        View mainView = inflater.inflate(R.layout.dialog_confirm, null);
        mTitleTextView = (TextView) mainView.findViewById(R.id.titleTextView);
        mCancelTextView = (TextView) mainView.findViewById(R.id.leftTextView);
        mOKTextView = (TextView) mainView.findViewById(R.id.rightTextView);

        mCancelTextView.setText(R.string.general_cancel);
        mOKTextView.setText(R.string.general_ok);

        // onClick reads these integer tags back and passes them to the callback: 265 for the right
        // (OK) view and 263 for the left (cancel) view.
        mOKTextView.setTag(Integer.valueOf(265));
        mCancelTextView.setTag(Integer.valueOf(263));

        mOKTextView.setOnClickListener(this);
        mCancelTextView.setOnClickListener(this);

        mTitleTextView.setText(mMsg);

        setContentView(mainView);
    }

    @Override
    public void onClick(View v) {
        // Every code takes the same path, so any tagged view first closes the dialog and then
        // reports its code. The view's tag must be an Integer or the cast fails.
        int cmd = ((Integer) v.getTag()).intValue();
        switch (cmd) {
            case 263:
            case 265:
            default:
                dismiss();
                if (mCallback != null) {
                    mCallback.callback(v, cmd, mTag);
                }
                break;

        }

    }

    /**
     * 设置对话框上按钮显示的文字。
     *
     * @param negativeText 左面的按钮上显示的文字
     * @param positiveText 右面的按钮上显示的文字
     */
    public void setButtonText(String negativeText, String positiveText) {
        // The views exist only after onCreate has run initView, so a call made earlier changes
        // nothing. A null or empty string keeps the current label.
        if (!TextUtils.isEmpty(negativeText) && mCancelTextView != null) {
            mCancelTextView.setText(negativeText);
        }
        if (!TextUtils.isEmpty(positiveText) && mOKTextView != null) {
            mOKTextView.setText(positiveText);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        mCancelable = cancelable;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mCallback != null) {
            // Dialog.onBackPressed cancels only when the dialog is cancelable, but this callback
            // runs in either case. It reports the cancel code 263 with the left view as the
            // source.
            mCallback.callback(mCancelTextView, 263, mTag);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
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
