/*
 * Reports upload progress from the storage SDK for an AccountTask, writing the key and percentage
 * to the log only when AppConfig reports demo mode; otherwise progress is ignored.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.Logger2;
import com.qiniu.android.storage.UpProgressHandler;

class AccountProgressListener implements UpProgressHandler {
	final AccountTask task;

	AccountProgressListener(AccountTask task) {
		this.task = task;
	}

	/* (non-Javadoc)
    * @see com.qiniu.android.storage.UpProgressHandler#progress(java.lang.String, double)
    */
    @Override
    public void progress(String key, double percent) {
        // percent arrives as a fraction and the int cast truncates, so 0.457 is logged as 45.
        if (AppConfig.isDemoMode()) {
            Logger2.info(AccountTask.TAG, "AccountLoader progress " + key + " "
                    + (int)(percent * 100));
        }
    }
}
