/*
 * Loader task that, for loader id 481, asks the server for a startup ad sized to the screen and
 * downloads its image. The screen size comes from the bundle, and StartupAdCallback fills ad and
 * result. The image is saved to a local path derived from its URL. Only after a successful
 * download is the URL recorded under key.advertisement.startup.url. Failures end as NULL_BUNDLE,
 * FAILED or DOWNLOAD_ERROR.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.api.request.StartupAdRequest;
import com.cynonex.weiju.api.response.StartupAd;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.utils.DownloadUtils;
import com.cynonex.weiju.utils.StorageUtils;

import java.io.File;

public class StartupAdTask
        extends BaseLoader
{
    private static final String TAG = StartupAdTask.class.getCanonicalName();

    /**
     * Set by StartupAdCallback.onSuccess and read only after the request has left a valid result.
     */
    StartupAd ad;

    public StartupAdTask(Context context, Bundle arguments)
    {
        super(context, arguments);
    }

    @Override
    public void onLoad(int loaderId)
    {
        switch (loaderId)
        {
            case 481:
                downloadStartupAd();
                break;
        }
    }

    private void downloadStartupAd()
    {
        // 获取开机广告头
        requestAdConfig();

        // When the request fails, the result it set is kept and nothing is downloaded.
        if (result.isValid())
        {
            final String url = ad.getImageUrl();
            final String localPath = StorageUtils.getLocalPath(url);
            // Both the image URL and its derived local path must be non-empty; otherwise the
            // result becomes FAILED.
            if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(url))
            {
                result = new ServiceException(ServiceException.ResultCode.FAILED);
                return;
            }

            // The local path is split into a parent directory and a file name, because
            // DownloadUtils takes them separately.
            final File file = new File(localPath);
            // 下载到存储路径
            if (downloadWithRetry(url, file.getParent(), file.getName(), false))
            {
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
                // The URL is recorded only after the file is on disk.
                AccountSettings.put(context, "key.advertisement.startup.url", url);
            }
            else
            {
                result = new ServiceException(ServiceException.ResultCode.DOWNLOAD_ERROR, "download startup ad error.");
            }
        }
    }

    private void requestAdConfig()
    {
        if (arguments == null)
        {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        // Width and height default to 0 when the bundle lacks them.
        int width = 0;
        if (arguments.containsKey("extra.width"))
        {
            width = arguments.getInt("extra.width");
        }
        int height = 0;
        if (arguments.containsKey("extra.height"))
        {
            height = arguments.getInt("extra.height");
        }
        // Loading is set before the request starts, and StartupAdCallback clears it on success.
        loading = true;

        StartupAdRequest request = new StartupAdRequest(width, height);
        request.setCallback(new StartupAdCallback(this, request));
        start(request);
    }

    /**
     * Retries exactly once when the first download returns -2. A final code of 1 or 0 counts as
     * success and any other code as failure. For example, -2 followed by 1 gives true, and -2
     * followed by -2 gives false.
     */
    private boolean downloadWithRetry(final String url, final String dir, final String fileName, final boolean reload)
    {
        boolean succeed = true;
        int downloadResult = DownloadUtils.download(url, dir, fileName, reload);
        // 返回 -2 时重试一次
        if (downloadResult == -2)
        {
            downloadResult = DownloadUtils.download(url, dir, fileName, reload);
        }
        if (downloadResult == 1 || downloadResult == 0)
        {
            succeed = true;
        }
        else
        {
            succeed = false;
        }
        return succeed;
    }

}
