/*
 * Runs an upload for one family album record. It loads the record from the family helper, using
 * the task id up to its first underscore as the database id, and writes the record back there when
 * the upload finishes.
 */
package com.cynonex.weiju.album;

import android.content.Context;

import com.cynonex.weiju.db.base.PhotoFamily;
import com.cynonex.weiju.db.base.PhotoRecord;
import com.cynonex.weiju.db.data.PhotoFamilyRecordHelper;

public class PhotoFamilyTask extends PhotoUploadTask {
	public PhotoFamilyTask(Context context, String id, ProgressListener listener) {
		super(context, id, listener);
	}
	
	@Override
	protected PhotoRecord createRecord(String id) {
		PhotoFamilyRecordHelper dbHelper = PhotoFamilyRecordHelper.getInstance(context);
		// For task id "12_1" the substring is "12", so record 12 is loaded.
		return dbHelper.findById(Long.valueOf(id.substring(0, id.indexOf("_"))));
	}
	
	@Override
	protected void onFinished(PhotoRecord record) {
		PhotoFamilyRecordHelper dbHelper = PhotoFamilyRecordHelper.getInstance(context);
		dbHelper.update((PhotoFamily) record);
	}

}
