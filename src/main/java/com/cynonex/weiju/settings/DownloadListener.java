/*
 * Callbacks from ApkDownloadTask: percent progress while downloading, then the final
 * ServiceException outcome.
 */
package com.cynonex.weiju.settings;

import com.cynonex.weiju.result.ServiceException;

public interface DownloadListener {
    void onProgress(int progress);
    void onFinished(ServiceException result);
}
