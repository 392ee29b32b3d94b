/*
 * Shows a dialog that cannot be cancelled, with the new version's name and description, and asks
 * whether to upgrade now or cancel. The version is read from the arguments in onCreate, the views
 * are built in onCreateView, and they are filled in onActivityCreated, which runs once the views
 * exist. Each button carries its action code as a tag. A click dismisses the dialog and passes the
 * code and this fragment's tag to the callback the host set.
 */
package com.cynonex.weiju.settings.upgrade;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.net.response.version.VersionInfo;
import com.cynonex.weiju.ui.dialog.DialogCallback;

public class UpgradeComfirmDialog extends DialogFragment implements OnClickListener {
	/**
	 * Canonical class name, used as the fragment-manager tag and compared by the host to identify
	 * events from this dialog.
	 */
	public static final String TAG = UpgradeComfirmDialog.class.getCanonicalName();
	
	private TextView titleView;
	private TextView contentView;
	private TextView leftButton;
	private TextView rightButton;
	
	private VersionInfo version;
	private DialogCallback callback;
	
	public static UpgradeComfirmDialog newInstance(Bundle args) {
		UpgradeComfirmDialog instance = new UpgradeComfirmDialog();
        instance.setArguments(args);
        return instance;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		version = (VersionInfo) getArguments().getSerializable("com.cynonex.weiju.version");
		
		// Back presses and outside touches do not close it, so it is closed through its buttons.
		this.setCancelable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// With no version, the title and description are left as inflated.
		if (version != null) {
			if (version.isForceUpdate()) {
				// 强制更新, 不能点取消
				leftButton.setEnabled(false);
			} else {
				leftButton.setEnabled(true);
			}
			
			String title = String.format(
					getString(R.string.setting_application_version_update_title), 
					version.getVersionName());
			
			titleView.setText(title);
			contentView.setText(version.getDescription());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is set before super.onCreateDialog so the dialog is built with the custom
		// theme and no title bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dialog_upgrade_comfirm, null);
		
		titleView = (TextView) contentView.findViewById(R.id.titleTextView);
		this.contentView = (TextView) contentView.findViewById(R.id.contentTextView);
		leftButton = (TextView) contentView.findViewById(R.id.leftTextView);
		rightButton = (TextView) contentView.findViewById(R.id.rightTextView);
		
		leftButton.setText(R.string.general_cancel);
		rightButton.setText(R.string.setting_application_version_update_rightnow);
		
		// 307: cancel, 306: upgrade now
		leftButton.setTag(Integer.valueOf(307));
		rightButton.setTag(Integer.valueOf(306));
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// The tag set in onCreateView; unboxing expects each clicked view to carry an Integer.
		int id = (Integer) v.getTag();
		// Dismissed before the callback, so the host can show the next dialog in its place.
		dismiss();
		
		if (callback != null) {
			callback.callback(v, id, getTag());
		}
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

}
