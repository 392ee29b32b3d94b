/*
 * Runs an upload for one square album record. It loads the record from the square helper, using
 * the task id up to its first underscore as the database id, and writes the record back there when
 * the upload finishes.
 */
package com.cynonex.weiju.album;

import android.content.Context;

import com.cynonex.weiju.db.base.PhotoRecord;
import com.cynonex.weiju.db.base.PhotoSquare;
import com.cynonex.weiju.db.data.PhotoSquareRecordHelper;

public class PhotoSquareTask extends PhotoUploadTask {

	public PhotoSquareTask(Context context, String id, ProgressListener listener) {
		super(context, id, listener);
	}
	
	@Override
	protected PhotoRecord createRecord(String id) {
		PhotoSquareRecordHelper dbHelper = PhotoSquareRecordHelper.getInstance(context);
		// For task id "12_0" the substring is "12", so record 12 is loaded.
		return dbHelper.findById(Long.valueOf(id.substring(0, id.indexOf("_"))));
	}
	
	@Override
	protected void onFinished(PhotoRecord record) {
		PhotoSquareRecordHelper dbHelper = PhotoSquareRecordHelper.getInstance(context);
		dbHelper.update((PhotoSquare) record);
	}

}
