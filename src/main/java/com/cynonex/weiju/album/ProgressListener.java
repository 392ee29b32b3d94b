/*
 * Callbacks through which an upload task reports per-item progress and its final outcome for a
 * task id.
 */
package com.cynonex.weiju.album;

import com.cynonex.weiju.result.ServiceException;

public interface ProgressListener {
	public void onFinished(String id, boolean hasFailed, ServiceException error);
	public void onProgress(long identifier, String id, int index, int count, int progress);
}
