/*
 * Reads images from the external MediaStore. Action 353 lists the image files of one bucket, or of
 * all buckets, newest modified first; action 354 lists the bucket folders with their image counts.
 * Both actions first require the SD card to be available. The folder list starts with an entry
 * whose bucket id is empty, and an empty bucket id is exactly what makes the image query return
 * every image, so the two actions fit together.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.ui.localalbum.AlbumFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumTask extends BaseLoader {

	public List<File> files;
	public List<AlbumFolder> folders;
	private static final String TAG = AlbumTask.class.getCanonicalName();

	public AlbumTask(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public void onLoad(int action) {
		switch (action) {
		case 353:
			loadAlbumImages();
			break;
		case 354:
			loadAlbumFolders();
			break;
		default:
			break;
		}
	}

	/**
	 * 在相册文件中，加载图片列表
	 */
	private void loadAlbumImages() {
		if (!com.cynonex.weiju.utils.StorageUtils.isSdCardAvailable()) {
			this.result =
					new ServiceException(ServiceException.ResultCode.NO_SDCARD);
			return;
		}
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}
		// Only the presence of the folder key is required; filtering uses the bucket id.
		if (!this.arguments.containsKey("extra.object.folder")) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no album folder");
			return;
		}
		this.arguments.getString("extra.object.folder");
		String bucketId = this.arguments.getString("extra.object.bucket_id");
		// The camera flag defaults to true when it is absent.
		boolean haveCamera = this.arguments.getBoolean("extra.object.camera", true);
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA};
		String condition = "bucket_id=?";
		String[] conditionArgs = {bucketId};
		// 全部图片
		if (TextUtils.isEmpty(bucketId)) {
			condition = null;
			conditionArgs = null;
		}
		Cursor cursor =
				this.context.getContentResolver().query(mImageUri, projection, condition,
						conditionArgs, MediaStore.Images.Media.DATE_MODIFIED + " desc ");
		this.files = new ArrayList<File>();
		while (cursor.moveToNext()) {
			// 获取图片的路径
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			files.add(new File(path));
		}
		cursor.close();
		// For the all-images listing with the camera flag on, an entry with an empty path is put
		// at index 0, ahead of every image.
		if (haveCamera && TextUtils.isEmpty(bucketId)) {
			File f = new File("");
			files.add(0, f);
		}
		this.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		return;
	}

	/**
	 * 获取相册文件夹
	 */
	private void loadAlbumFolders() {
		if (!com.cynonex.weiju.utils.StorageUtils.isSdCardAvailable()) {
			this.result =
					new ServiceException(ServiceException.ResultCode.NO_SDCARD);
			return;
		}
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.Media._ID,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.Media.DATA,
				"count(" + MediaStore.Images.Media._ID + ")"};
		// 借助 selection 拼出 group by，按 bucket_id 统计各文件夹的图片数量
		String condition = " 0==0) group by " + MediaStore.Images.ImageColumns.BUCKET_ID
				+ " --(";
		Cursor cursor =
				this.context.getContentResolver().query(mImageUri, projection, condition, null,
						"");

		this.folders = new ArrayList<AlbumFolder>();
		int count = 0;
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
			// 获取文件夹的路径
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));

			// Index 3 is the count column, the fourth entry of the projection.
			int subCount = cursor.getInt(3);
			count += subCount;
			AlbumFolder folder = new AlbumFolder(id, path, subCount);
			folders.add(folder);
		}

		// 添加全部相册
		AlbumFolder folder = new AlbumFolder("", "", count);
		folder.setCount(count);
		if (folders.size() > 0) {
			folder.setPath((folders.get(0)).getPath());
		}
		folders.add(0, folder);

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		this.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
	}
}
