/*
 * Carries one progress value onto the dialog's view thread, where it sets the bar and the
 * percentage text.
 */
package com.cynonex.weiju.settings.upgrade;

import com.cynonex.weiju.R;

class ProgressUpdater implements Runnable {
	final int progress;
	final UpgradeProgressDialog dialog;
	
	ProgressUpdater(UpgradeProgressDialog dialog, int progress) {
		this.dialog = dialog;
		this.progress = progress;
	}

	@Override
	public void run() {
		dialog.progressBar.setProgress(progress);
		// A progress of 42 fills the format with "42%".
		String content = String.format(dialog.getString(R.string.setting_application_version_update_downloading), progress + "%");
		dialog.contentView.setText(content);
	}
	
}
