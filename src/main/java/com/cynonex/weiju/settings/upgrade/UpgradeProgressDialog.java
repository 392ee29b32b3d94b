/*
 * Downloads the new APK while showing progress, then lets the user install it or go back.
 * onActivityCreated fills the views and starts an ApkDownloadTask on a new thread, with this
 * fragment as its listener. Progress and result calls are posted to the progress bar as
 * ProgressUpdater and ResultUpdater runnables, which change the package-visible views. The install
 * button stays disabled until a valid result arrives. Clicks either cancel the download or launch
 * the installer, then dismiss the dialog and report to the host; destroying the fragment also
 * cancels the task.
 */
package com.cynonex.weiju.settings.upgrade;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.net.response.version.VersionInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.ApkDownloadTask;
import com.cynonex.weiju.settings.DownloadListener;
import com.cynonex.weiju.ui.dialog.DialogCallback;

import java.io.File;

public class UpgradeProgressDialog extends DialogFragment implements OnClickListener, 
			DownloadListener {
	public static final String TAG = UpgradeProgressDialog.class.getCanonicalName();
	
	private TextView titleView;
	private TextView leftButton;
	
	/**
	 * Package-visible so the updater runnables in this package can change them.
	 */
	TextView contentView;
	TextView rightButton;
	
	ProgressBar progressBar;
	
	private VersionInfo version;
	private DialogCallback callback;

	/**
	 * Kept so that clicks and onDestroy can cancel the running download.
	 */
	private ApkDownloadTask downloadTask;
	
	public static UpgradeProgressDialog newInstance(Bundle args) {
		UpgradeProgressDialog instance = new UpgradeProgressDialog();
		instance.setArguments(args);
        return instance;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		version = (VersionInfo) getArguments().getSerializable("com.cynonex.weiju.version");
		setCancelable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (version != null) {
			if (version.isForceUpdate()) {
				// 强制更新, 不能点取消
				leftButton.setEnabled(false);
			} else {
				leftButton.setEnabled(true);
			}
			
			// Install stays off until ResultUpdater enables it after a finished download.
			rightButton.setEnabled(false);
			
			String title = String.format(
					getString(R.string.setting_application_version_update_title), 
					version.getVersionName());
			
			// The text starts at "0%"; ProgressUpdater replaces it with each reported value.
			String content = String.format(
					getString(R.string.setting_application_version_update_downloading), "0%");
			
			titleView.setText(title);
			contentView.setText(content);
			progressBar.setProgress(0);
			progressBar.setSecondaryProgress(0);
			
			// 开始下载
			downloadTask = new ApkDownloadTask(version, this);
			// The thread is not tied to the fragment's lifecycle; the cancel calls in onClick and
			// onDestroy are what stop the task.
			new Thread(downloadTask).start();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dialog_upgrade_progress, null);
		
		titleView = (TextView) contentView.findViewById(R.id.titleTextView);
		this.contentView = (TextView) contentView.findViewById(R.id.contentTextView);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
		leftButton = (TextView) contentView.findViewById(R.id.leftTextView);
		rightButton = (TextView) contentView.findViewById(R.id.rightTextView);
		
		leftButton.setText(R.string.general_cancel);
		rightButton.setText(R.string.setting_application_version_install_rightnow);
		
		// 307: cancel, 306: install now
		leftButton.setTag(Integer.valueOf(307));
		rightButton.setTag(Integer.valueOf(306));
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		return contentView;
	}

	@Override
	public void onClick(View v) {
		int id = (Integer) v.getTag();
		// Code 306 opens the file at APK_PATH with the package-archive MIME type, which hands it
		// to the system installer.
		if (id == 306) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(ApkDownloadTask.APK_PATH)), 
					"application/vnd.android.package-archive");
			startActivity(intent);
		} else if (id == 307) {
			if (downloadTask != null) {
				downloadTask.cancel();
			}
		}

		// The dialog is dismissed in every case before the host hears of the click.
		dismiss();
		
		if (callback != null) {
			callback.callback(v, id, getTag());
		}
	}

	@Override
	public void onDestroy() {
		// A dialog that is destroyed, also when it is made anew on turning, stops its download.
		if (downloadTask != null) {
			downloadTask.cancel();
		}
		super.onDestroy();
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onProgress(int progress) {
		// Posting runs the view update on the thread that owns the progress bar, whichever thread
		// reports the progress.
		progressBar.post(new ProgressUpdater(this, progress));
	}

	@Override
	public void onFinished(ServiceException result) {
		// A null result posts nothing, so the install button stays disabled and the text keeps its
		// last progress.
		if (result != null) {
			progressBar.post(new ResultUpdater(this, result));
		}
	}

}
