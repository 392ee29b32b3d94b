/*
 * Downloads an upgrade APK from the URL in a VersionInfo to a fixed temp path under the storage
 * root, reporting percent progress and a final ServiceException to a DownloadListener. run deletes
 * any old file and creates the directory, then download streams the body in 4 KB chunks. cancel
 * sets a flag that the loop checks after each read. The outcome lives in result: set to SUCCESS
 * when download starts, replaced on cancel or error, and passed to onFinished once per run when a
 * listener is set.
 */
package com.cynonex.weiju.settings;

import com.cynonex.weiju.net.response.version.VersionInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.StorageUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApkDownloadTask implements Runnable {

	private final static String TAG = ApkDownloadTask.class.getCanonicalName();
	/**
	 * Computed once at class load from the storage root, so a later change of root does not move
	 * the download path.
	 */
	private static final String TEMP_DIR = StorageUtils.getRootPath() + "temp/";
	private static final String APK_FILE_NAME = "new.apk";
	/**
	 * Every task writes this one path; a new run deletes whatever file is already there before
	 * downloading.
	 */
	public static final String APK_PATH = TEMP_DIR + APK_FILE_NAME;
	
	/**
	 * Set by cancel from another thread and read by the download loop, hence the atomic flag
	 * instead of a plain boolean.
	 */
	private final AtomicBoolean cancelled = new AtomicBoolean(false);
	private VersionInfo upgradeInfo;
	private DownloadListener listener;
	/**
	 * Holds the outcome handed to onFinished; download overwrites it at each stage, so it is only
	 * meaningful after download returns.
	 */
	private ServiceException result;
	
	public ApkDownloadTask(VersionInfo upgradeInfo, DownloadListener listener) {
		this.upgradeInfo = upgradeInfo;
		this.listener = listener;
	}

	@Override
	public void run() {
		
		File fileApk = new File(APK_PATH);
        // Removing the previous file first means a failed or cancelled run never leaves an older
        // complete APK at APK_PATH.
        if (fileApk.exists()) {
        	fileApk.delete();
        }
        
		try {
			// The return value of mkdirs is not checked; a directory that cannot be created
			// surfaces inside download as FileNotFoundException when the output file is opened.
			fileApk.getParentFile().mkdirs();
			download();
		} catch (Exception e) {
			// download catches its own exceptions, so this branch covers failures before it, such
			// as in mkdirs, and reports plain FAILED.
			result = new ServiceException(ServiceException.ResultCode.FAILED);
		}
		
		if (this.listener != null) {
			listener.onFinished(result);
		}
	}
	
	private void download() {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Set before any network work so that a loop that ends normally reports success; every
			// later failure or cancellation replaces it.
			result = new ServiceException(ServiceException.ResultCode.SUCCESS);
			URL url = new URL(upgradeInfo.getDownloadUrl());
			URLConnection conn = url.openConnection();
			// Only the connect timeout is set here, 3 seconds; no read timeout is set in this
			// method.
			conn.setConnectTimeout(3000);
			
			// getContentLength returns -1 when the server sends no length, in which case progress
			// stays 0 for the whole download.
			int length = conn.getContentLength();
			in = conn.getInputStream();
			
			int size = 0;
			int len = 0;
			int progress = 0;
			int progress_old = 0;
			byte[] buf = new byte[4096];
			out = new FileOutputStream(APK_PATH);
	        
	        while ((size = in.read(buf)) != -1) {
	        	// Checked after a read and before the write, so the chunk just read is discarded
	        	// and the partial file is left on disk with VERSION_CANCEL.
	        	if (cancelled.get()) {
	        		result = new ServiceException(ServiceException.ResultCode.VERSION_CANCEL);
	        		break;
	        	}
	            len += size;
	            out.write(buf, 0, size);
	            //计算当前下载百分比，并经由回调传出
	            progress = length > 0 ? (int)(len * 100L / length) : 0;
				// With length 10,000,000, after 25 chunks len is 102,400 and progress is 1;
				// listeners hear only rises, so 4 KB steps within one percent send nothing. The
				// multiply uses 100L so len times 100 cannot overflow int for files over about 21
				// MB.
				if (progress>progress_old) {
					if(listener != null){
						listener.onProgress(progress);
					}
		            progress_old=progress;
				}
				
	        }
	        
	        // Closing here lets a failed flush or close land in the catch blocks below; the
	        // finally then closes both streams again without effect.
	        out.close();
	        in.close();
		} catch (ConnectException ce) {
			// ConnectException is a subclass of SocketException, so this catch must stay above the
			// SocketException one; the compiler rejects the reverse order.
			Logger2.debug(TAG, "download ConnectException " + ce.toString());
			result = new ServiceException(ServiceException.ResultCode.VERSION_CONNECTION_EXCEPTION, ce.toString());
		} catch (SocketException ce) {
			Logger2.debug(TAG, "download SocketException " + ce.toString());
			result = new ServiceException(ServiceException.ResultCode.VERSION_SOCKET_EXCEPTION, ce.toString());
		} catch (FileNotFoundException ce) {
			Logger2.debug(TAG, "download FileNotFoundException " + ce.toString());
			result = new ServiceException(ServiceException.ResultCode.VERSION_FILE_NOT_FOUND, ce.toString());
		} catch (SocketTimeoutException ce) {
			Logger2.debug(TAG, "download SocketTimeoutException " + ce.toString());
			result = new ServiceException(ServiceException.ResultCode.TIMEOUT_ERROR, ce.toString());
		} catch (Exception ce) {
			Logger2.debug(TAG, "download " + ce.toString());
			result = new ServiceException(ServiceException.ResultCode.FAILED, ce.toString());
		} finally {
			// Runs on every path, including early exceptions where out or in is still null, which
			// closeQuietly skips.
			closeQuietly(out);
			closeQuietly(in);
		}
	}
	
	public void cancel() {
		// The loop sees the flag at its next read, so cancellation takes effect after at most one
		// more chunk is read and dropped.
		synchronized (cancelled) {
			cancelled.set(true);
		}
	}

	private static void closeQuietly(Closeable c) {
		// Null is allowed because either stream may not have been opened when an exception occurs;
		// close errors are swallowed so cleanup never masks the recorded result.
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}

}
