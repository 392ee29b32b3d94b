/*
 * Completion handler shared by every Qiniu upload that RepairTask starts.
 */
package com.cynonex.weiju.task;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

class ImageUploadCompletion implements UpCompletionHandler {

	final RepairTask owner;

	ImageUploadCompletion(RepairTask owner){
		this.owner = owner;
	}
	
	@Override
	public void complete(String key, ResponseInfo info, JSONObject response) {
		// Any status other than 200 or 614 marks the upload failed. uploading is cleared in every
		// case, so the wait loop in uploadImages moves on.
		if (info.statusCode != 200 && info.statusCode != 614) {
			owner.uploadFailed = true;
		}
		owner.uploading = false;
	}
	
}
