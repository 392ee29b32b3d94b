/*
 * Base for dialogs that inflate their layout in the constructor: a subclass names the layout with
 * getLayoutId and wires views in initialize, which both run before the constructor finishes. The
 * dialog uses the CustomDialog style unless a theme is given, ignores touches outside, and reports
 * window attach and detach to an optional DialogChangeListener.
 */
package com.cynonex.weiju.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.cynonex.weiju.R;

public abstract class BaseDialog extends Dialog implements
		DialogInterface {

	protected final String TAG = "door_" + getClass().getSimpleName();
	
	// 对话框尺寸
	protected final int BUTTON_HEIGHT;

	private DialogChangeListener mWindowChanceListener = null;

	public BaseDialog(Context context) {
		super(context, R.style.CustomDialog);
		// initView runs before BUTTON_HEIGHT is assigned, so getLayoutId and initialize must not
		// rely on subclass fields or on BUTTON_HEIGHT, which still reads 0 there.
		initView(context);
		Resources res = context.getResources();
		BUTTON_HEIGHT = res.getDimensionPixelSize(R.dimen.pop_button_height);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
		BUTTON_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.pop_button_height);
	}

	private void initView(Context context) {
		// A layout id of 0 stops construction with a NullPointerException.
		if (getLayoutId() == 0) {
			throw new NullPointerException("BaseDialog's layoutId is null");
		}
		View contentView = View.inflate(context, getLayoutId(), null);
		initialize(contentView);
		setContentView(contentView);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener hears of attach after the base dialog has handled it, and of detach before
		// the base dialog does.
		if (mWindowChanceListener != null) {
			mWindowChanceListener.attachedToWindow();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (mWindowChanceListener != null) {
			mWindowChanceListener.detachedFromWindow();
		}
		super.onDetachedFromWindow();
	}

	protected abstract int getLayoutId();

	protected abstract void initialize(View contentView);
	
	public void setDialogChangeListener(DialogChangeListener listener) {
		this.mWindowChanceListener = listener;
	}
	
	public interface DialogChangeListener {
		void attachedToWindow();

		void detachedFromWindow();
	}
}
