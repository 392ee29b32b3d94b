/*
 * Shows a binding-failed message with retry and cancel buttons in a fragment-managed dialog that
 * cannot be cancelled by back or outside touch. onCreateView inflates the layout, keeps the
 * two-button bar and hides the one-button bar; onActivityCreated runs later and gives the buttons
 * their tags and listeners. Any click dismisses the dialog and then passes the button's tag and
 * the fragment's tag to the callback.
 */
package com.cynonex.weiju.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cynonex.weiju.R;

/**
 * 绑定失败对话框
 */
public class BindFailedDialog extends DialogFragment implements View.OnClickListener {
	public static final String TAG = BindFailedDialog.class.getCanonicalName();
	private TextView mTitleTextView;
	private TextView mCancelTextView;
	private TextView mRetryTextView;
	private DialogCallback mCallback;

	private View mContainerOneBtn; //一个按钮
	private View mContainerTwoBtns;//两个按钮
	
	/**
	 * Stores the given bundle as the fragment arguments.
	 */
	public static BindFailedDialog newInstance(Bundle args) {
		BindFailedDialog f = new BindFailedDialog();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views found in onCreateView are ready here because the fragment calls onCreateView
		// before onActivityCreated.
		mRetryTextView.setTag(262);
		mCancelTextView.setTag(263);
		// 点击事件
		mRetryTextView.setOnClickListener(this);
		mCancelTextView.setOnClickListener(this);

		// 重试和取消
		mCancelTextView.setText(R.string.general_cancel); 
		mRetryTextView.setText(R.string.general_retry); 

		mTitleTextView.setText(R.string.bind_failed_title);
	}

	@Override
	public void onClick(View v) {
		// Retry carries 262 and cancel 263; both take the same branch.
		int tag = (Integer) v.getTag();
		switch (tag) {
			default:
				dismiss();
				if (mCallback != null) {
					// The third argument is the fragment tag given when it was shown, not the TAG
					// constant.
					mCallback.callback(v, tag, getTag());
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is set before the base dialog is built so the new dialog uses CustomDialog
		// with no title.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// 取消标题栏整个区域
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the dialog window supplies the root's layout.
		View root = inflater.inflate(R.layout.dialog_failed, null);
		mTitleTextView = (TextView) root.findViewById(R.id.titleTextView);
		// 两个选择按钮时
		mContainerTwoBtns = root.findViewById(R.id.bottomContainerTwoBtns);
		mContainerTwoBtns.setVisibility(View.VISIBLE);
		mRetryTextView = (TextView) root.findViewById(R.id.rightTextView);
		mCancelTextView = (TextView) root.findViewById(R.id.leftTextView);

		mCancelTextView.setText(R.string.general_cancel); 
		mRetryTextView.setText(R.string.general_retry); 
		// 一个确定按钮时
		mContainerOneBtn = root.findViewById(R.id.bottomContainerOneBtn);
		mContainerOneBtn.setVisibility(View.GONE);
		return root;
	}

	public void setCallback(DialogCallback callback) {
		mCallback = callback;
	}
	
}
