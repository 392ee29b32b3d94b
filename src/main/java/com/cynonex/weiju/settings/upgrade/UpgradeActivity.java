/*
 * Hosts the upgrade dialogs and routes their button events. It reads the version from its intent
 * and shows the confirm dialog on a fresh start. When it is recreated, it reattaches itself as
 * callback to whichever dialog the fragment manager restored. Confirm's 306 opens the progress
 * dialog, while 307 or any event from the progress dialog leaves the activity through back
 * handling.
 */
package com.cynonex.weiju.settings.upgrade;

import android.os.Bundle;
import android.view.View;

import com.cynonex.weiju.net.response.version.VersionInfo;
import com.cynonex.weiju.ui.activity.LifeCycleActivity;
import com.cynonex.weiju.ui.dialog.DialogCallback;

/**
 * Two-step upgrade flow: a confirm dialog, then a progress dialog. Both get the same VersionInfo
 * under the "com.cynonex.weiju.version" key.
 */
public class UpgradeActivity extends LifeCycleActivity implements DialogCallback {
	private VersionInfo version;
	private UpgradeComfirmDialog comfirmDialog;
	private UpgradeProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The intent has to carry extras; with no version under the key, the activity finishes at
		// once.
		version = (VersionInfo) getIntent().getExtras().getSerializable("com.cynonex.weiju.version");
		if (version == null) {
			finish();
		} else {
			comfirmDialog = (UpgradeComfirmDialog) getSupportFragmentManager().findFragmentByTag(UpgradeComfirmDialog.TAG);
			progressDialog = (UpgradeProgressDialog) getSupportFragmentManager().findFragmentByTag(UpgradeProgressDialog.TAG);
			// Neither dialog restored means a first start, so only then is a new confirm dialog
			// shown; restored fragments are new instances whose callback field is empty, hence the
			// setCallback calls.
			if (comfirmDialog == null && progressDialog == null) {
				Bundle arguments = new Bundle();
				arguments.putSerializable("com.cynonex.weiju.version", version);
				
				comfirmDialog = UpgradeComfirmDialog.newInstance(arguments);
				comfirmDialog.setCallback(this);
				comfirmDialog.show(getSupportFragmentManager(), UpgradeComfirmDialog.TAG);
			} else if (comfirmDialog != null) {
				comfirmDialog.setCallback(this);
			}
			if (progressDialog != null) {
				progressDialog.setCallback(this);
			}
		}
	}

	@Override
	public void callback(View view, int id, Object object) {
		// The sender's fragment tag tells the two dialogs apart, since both use codes 306 and 307.
		if (UpgradeComfirmDialog.TAG.equals(object)) {
			// 306: upgrade now, 307: cancel
			if (id == 306) {
				// Any earlier progress dialog is dismissed before a new one starts its own
				// download.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				Bundle arguments = new Bundle();
				arguments.putSerializable("com.cynonex.weiju.version", version);
				
				progressDialog = UpgradeProgressDialog.newInstance(arguments);
				progressDialog.setCallback(this);
				progressDialog.show(getSupportFragmentManager(), UpgradeProgressDialog.TAG);
			} else if (id == 307) {
				onBackPressed();
			}
		} else if (UpgradeProgressDialog.TAG.equals(object)) {
			onBackPressed();
		}
	}
	
}
