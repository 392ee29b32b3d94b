/*
 * Progress handler passed with every RepairTask upload; it ignores the progress reports.
 */
package com.cynonex.weiju.task;

import com.qiniu.android.storage.UpProgressHandler;

class ImageUploadProgress implements UpProgressHandler {

	final RepairTask owner;

	ImageUploadProgress(RepairTask owner){
		this.owner = owner;
	}
	
	@Override
	public void progress(String key, double percent) {
	}
	
}
