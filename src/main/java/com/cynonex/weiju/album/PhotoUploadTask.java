/*
 * Uploads a photo record's media files to Qiniu storage and then registers them with the album
 * server, as a Runnable. run loads the record through the createRecord hook, then uploadOriginals
 * puts each file in turn, then submitToServer sends the resulting list; each stage calls the
 * onFinished hook so a subclass can persist the record. The upload and request callbacks are
 * separate helper classes that write back into this object's package-private fields (failed,
 * uploading, responseInfo, photoInfo, result). The upload loop spins on the volatile uploading
 * flag until a callback clears it. Progress and the final outcome go to the ProgressListener.
 */
package com.cynonex.weiju.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cynonex.weiju.net.JsonConverter;
import com.cynonex.weiju.net.request.album.AlbumRequest;
import com.cynonex.weiju.net.response.photo.MediaInfo;
import com.cynonex.weiju.net.response.photo.PhotoInfo;
import com.cynonex.weiju.db.base.PhotoRecord;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.ImageUtils;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.StorageUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Objects;

public class PhotoUploadTask implements Runnable {
    private final static String TEMP_NAME = "temp.jpg";
    /**
     * One shared temp directory under the storage root; THUMBNAIL_PATH is a single file reused for
     * every thumbnail.
     */
    private final static String TEMP_DIR = StorageUtils.getRootPath() + "temp/";
    private final static String TEMP_IMAGE_PATH = TEMP_DIR + TEMP_NAME;
    private final static String THUMBNAIL_PATH = TEMP_DIR + "temp_thumbnail.jpg";
    public static final String TAG = PhotoUploadTask.class.getCanonicalName();
    protected Context context;
    protected String taskId;
    /**
     * Each run starts this as FAILED; only the success path of submitToServer sets SUCCESS, and
     * the error callbacks replace it with specific codes.
     */
    ServiceException result;
    /**
     * The last Qiniu response, read to tell a broken network (NETWORK_ERROR) from other failures.
     */
    ResponseInfo responseInfo;
    private int maxWidth = 1280;
    private int maxHeight = 1280;
    private int thumbWidth = 512;
    private int thumbHeight = 512;
    ProgressListener listener;
    protected PhotoRecord record;
    protected List<MediaInfo> photos;
    protected PhotoInfo photoInfo = null;
    /**
     * The position of the file being uploaded, which QiniuProgressHandler reports; it is -1 before
     * any upload begins.
     */
    int index = -1;
    int total = 0;
    /**
     * Volatile because a callback that may run on another thread clears it while the task thread
     * loops on it; without volatile the loop might never see the change.
     */
    volatile boolean uploading = false;
    /**
     * Checked only between stages in run, so a cancel during an upload takes effect after
     * uploadOriginals returns.
     */
    private boolean cancelled = false;
    /**
     * Set by any callback or local error; it stops the upload loops and selects the status written
     * to the record.
     */
    boolean failed = false;
    private UpCompletionHandler completeHandler = new QiniuCompletionHandler(this);
    private UpProgressHandler progressHandler = new QiniuProgressHandler(this);

    public PhotoUploadTask(Context context, String taskId, ProgressListener listener) {
        this.context = context;
        this.taskId = taskId;
        this.listener = listener;
    }

    @Override
    public void run() {
        // If createRecord returns null or the record has no media, only result is set, and the
        // listener gets no onFinished call.
        record = createRecord(taskId);
        if(record == null) {
            result = new ServiceException(ServiceException.ResultCode.FAILED, "null PhotoRecord");
        } else if((record.getMediaList() == null) || (record.getMediaList() == null) || (record.getMediaList().isEmpty())) {
            result = new ServiceException(ServiceException.ResultCode.FAILED, "null res_list");
        } else {
            // The default outcome, which stays FAILED unless submitToServer receives photoInfo.
            result = new ServiceException(ServiceException.ResultCode.FAILED);
            index = -1;
            photos = record.getMediaList();
            total = photos.size();
            if(total > 0) {
                if(listener != null) {
                    // The first progress report passes -1 where QiniuProgressHandler passes the
                    // record id, with file 0 of total at 0 percent.
                    listener.onProgress(-1, taskId, 0, total, 0);
                }
                // On cancel, run returns without calling listener.onFinished.
                if(cancelled) {
                    result = new ServiceException(ServiceException.ResultCode.FAILED);
                    return;
                }
                // Cleared here so that uploadOriginals takes its upload branch rather than its
                // failure branch.
                failed = false;
                /** 上传图片原图  */
                uploadOriginals();
                if(cancelled) {
                    result = new ServiceException(ServiceException.ResultCode.FAILED);
                    return;
                }
                /** 上传到业务服务器  */
                submitToServer();
            }
            if(listener != null) {
                // failed and result reflect the last stage that ran: a Qiniu status 500 on the
                // second of three files gives failed true and a result of FAILED, or NETWORK_ERROR
                // if the network was broken.
                listener.onFinished(taskId, failed, result);
            }
        }
    }

    /**
     * 由子类提供要上传的记录
     */
    protected PhotoRecord createRecord(String id) {
        // The base class returns null, so run stops at its null-record check unless a subclass
        // overrides this.
        return null;
    }

    /**
     * Decodes each photo at reduced size, writes it bounded to 512×512 at quality 30 into
     * THUMBNAIL_PATH, and uploads it under thumbnailKey. It waits for each completion before the
     * next file, so the shared file is not overwritten mid-upload.
     */
    private void uploadThumbnails() {
        index++;
        UploadManager uploadManager = new UploadManager();
        File file = new File(TEMP_DIR);
        if(!file.exists()) {
            file.mkdirs();
        }

        failed = false;
        while(index < total && !failed) {
            uploading = true;
            MediaInfo mediaInfo = photos.get(index);
            String thumbnailPath = mediaInfo.getPath();
            String key = thumbnailKey(thumbnailPath);
            String uploadToken = AppConfig.getUploadToken();
            Logger2.debug(TAG, "uploadThumbnail: key " + key);
            if(!TextUtils.isEmpty(uploadToken)) {
                try {
                    FileInputStream is = new FileInputStream(mediaInfo.getPath());
                    File tempFile = new File(mediaInfo.getPath());
                    // The file length is divided by 400 KiB with integer division. A
                    // 1,000,000-byte file gives 2, decoding at half width and height; a file under
                    // 409,600 bytes gives 0, which BitmapFactory treats as 1.
                    int inSampleSize =  (int) Math.ceil((tempFile.length()) / (400*1024L));

                    //缩小图片，防止内存溢出
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inSampleSize = inSampleSize;
                    Bitmap bitmap = ImageUtils.applyExifOrientation(BitmapFactory.decodeStream(is, null, option), mediaInfo.getPath());
                    Logger2.debug(TAG, "bitmap uploadThumbnail " + bitmap.getWidth() + "  " + bitmap.getHeight());
                    is.close();
                    //将bitmap保存到缩略图文件
                    saveThumbnail(bitmap, THUMBNAIL_PATH, 30, thumbWidth, thumbHeight);
                    // The progress handler is null here, so thumbnail uploads report no progress.
                    uploadManager.put(THUMBNAIL_PATH, key, uploadToken, completeHandler, new UploadOptions(null, null, false, null, null));
                } catch(Exception ex) {
                    ex.printStackTrace();
                    failed = true;
                    uploading = false;
                }
            } else {
                failed = true;
                uploading = false;
            }

            // 等待上传回调
            while(uploading) {
                if(AppConfig.shouldSleepWhileWaiting()) {
                    try {
                        Thread.sleep(40);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            index++;
        }
        if(failed) {
            // Status 6 is written when this stage failed; the media list is still serialized, so
            // the paths processed so far are kept.
            record.setStatus(6);
        }
        record.setResListJson(JsonConverter.getInstance().toJson(photos));
        onFinished(record);
    }

    private void uploadOriginals() {
        // run clears failed just before this call, so this branch matters only if failed is set
        // again before the check.
        if(failed) {
            if((responseInfo != null) && (responseInfo.isNetworkBroken())) {
                result = new ServiceException(ServiceException.ResultCode.NETWORK_ERROR);
            } else {
                result = new ServiceException(ServiceException.ResultCode.FAILED);
            }
        } else {
            index = 0;
            UploadManager uploadManager = new UploadManager();
            // Each file's public URL is this storage domain followed by its key.
            String host = ServerConfigLoader.getStorageServerInfo(context).getDomain();
            failed = false;
            while(index < total && !failed) {
                // Set before put so that the wait loop below blocks until the completion callback
                // fires.
                uploading = true;
                MediaInfo mediaInfo = photos.get(index);
                String key = originalKey(mediaInfo.getPath());
                String uploadToken = AppConfig.getUploadToken();
                // The URL is written before the upload, so a file whose upload fails still carries
                // it in the serialized list.
                mediaInfo.setUrl(host + key);
                Logger2.debug(TAG, "uploadOrignal: key " + key);
                if(!TextUtils.isEmpty(uploadToken)) {
                    try {
                        // progressHandler reports the percent for the file at the current index.
                        uploadManager.put(mediaInfo.getPath(), key, uploadToken, completeHandler, new UploadOptions(null, null, false, progressHandler, null));
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        failed = true;
                        uploading = false;
                    }
                } else {
                    failed = true;
                    uploading = false;
                }

                // 等待上传回调
                while(uploading) {
                    if(AppConfig.shouldSleepWhileWaiting()) {
                        try {
                            Thread.sleep(40);
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                index++;
            }
            if(failed) {
                record.setStatus(6);
            }
            // The serialized list, with URLs, becomes the resListJson that submitToServer sends.
            record.setResListJson(JsonConverter.getInstance().toJson(photos));
            onFinished(record);
        }
    }

    private void submitToServer() {
        // Reached after a failed upload stage, where the record status was already set to 6, so
        // only result is chosen here.
        if(failed) {
            if((responseInfo != null) && (responseInfo.isNetworkBroken())) {
                result = new ServiceException(ServiceException.ResultCode.NETWORK_ERROR);
            } else {
                result = new ServiceException(ServiceException.ResultCode.FAILED);
            }
        } else {
            // Uses the resListJson that uploadOriginals stored with the new URLs.
            AlbumRequest request = new AlbumRequest(record.getResListJson(), record.getDescription(), record.getLocation(), record.getTime(), record.getType());
            uploading = true;
            request.setCallback(new PhotoInfoCallback(this, Objects.requireNonNull(request)));
            request.setErrorListener(new PhotoErrorListener(this));
            // No wait loop follows execute(). The branches below read failed and photoInfo as
            // PhotoInfoCallback or PhotoErrorListener left them when execute() returns.
            request.execute();
            if(failed) {
                // Status 5 means the server request failed after every file had uploaded.
                record.setStatus(5);
            } else if(photoInfo != null) {
                // The server reply overwrites the local fields, including the media list, which
                // replaces the uploaded list.
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
                record.setResId(photoInfo.getResId());
                record.setGroupKey(photoInfo.getGroupKey());
                record.setUploaderId(photoInfo.getUploaderId());
                record.setUploaderName(photoInfo.getUploaderName());
                record.setDescription(photoInfo.getDescription());
                record.setTime(photoInfo.getCreateTime());
                record.setVisible(photoInfo.getVisible());
                record.setLikeCount(photoInfo.getLikeCount());
                record.setUpdateTime(photoInfo.getUpdateTime());

                record.setCoverUrl(photoInfo.getCover().getUrl());
                record.setCoverJson(JsonConverter.getInstance().toJson(photoInfo.getCover()));
                record.setResListJson(JsonConverter.getInstance().toJson(photoInfo.getMediaList()));

                record.setStatus(1);
            } else {
                // When neither callback has reported, status is 6 and result keeps the FAILED that
                // run set.
                record.setStatus(6);
            }
            Logger2.debug(TAG, "addListToServer " + record.toString());
            onFinished(record);
        }
    }

    /**
     * 每个上传阶段结束后回调，子类可重写以保存记录
     */
    protected void onFinished(PhotoRecord record) {

    }

    public boolean saveThumbnail(Bitmap bitmap, String filePathName, int quality, int width, int height) {
        // Passes the quality and size bounds straight through to ImageUtils.saveBitmap and returns
        // its result.
        return ImageUtils.saveBitmap(bitmap, filePathName, quality, width, height);
    }

    /**
     * Stop the run
     */
    protected void cancel() {
        // Only sets the flag; run checks it before and after uploadOriginals, so an upload already
        // in flight finishes first.
        cancelled = true;
    }

    /**
     * 上传到云端的key
     */
    protected String originalKey(String filePath) {
        // Builds "album/photo/<record id>_<path hash>.jpg", so the same path in the same record
        // always gets the same key. A repeated upload can then return status 614, which
        // QiniuCompletionHandler counts as success.
        return "album/photo/" + record.getId() + "_" + filePath.hashCode() + ".jpg";
    }

    protected String thumbnailKey(String filePath) {
        // Uses the same scheme with "_thumb" before the extension, so the thumbnail and original
        // keys of one path differ.
        return "album/photo/" + record.getId() + "_" + filePath.hashCode() + "_thumb" + ".jpg";
    }
}
