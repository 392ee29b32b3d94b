/*
 * Applies a finished download's result to the progress dialog on its view thread; a valid result
 * enables install, any other resets the bar and offers a way back.
 */
package com.cynonex.weiju.settings.upgrade;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;

class ResultUpdater implements Runnable {
	final ServiceException result;
	final UpgradeProgressDialog dialog;
	
	ResultUpdater(UpgradeProgressDialog dialog, ServiceException result) {
		this.dialog = dialog;
		this.result = result;
	}

	@Override
	public void run() {
		if (result.isValid()) {
			dialog.contentView.setText(R.string.setting_application_version_downloaded);
			dialog.rightButton.setEnabled(true);
		} else {
			dialog.progressBar.setProgress(0);
			dialog.contentView.setText(result.getUserMessage());
			// Tag 256 is neither 306 nor 307, so a click only dismisses the dialog and reports to
			// the callback.
			dialog.rightButton.setText(R.string.general_back);
			// 256: back
			dialog.rightButton.setTag(Integer.valueOf(256));
			dialog.rightButton.setEnabled(true);
		}
	}
	
}
