/*
 * Runs small account tasks selected by loader id: storing and reading the nickname through
 * AccountSettings, two confirmations that only report success, and clearing cached files. Outcomes
 * go into result and, for the nickname operations, into the public nickname field.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.utils.CacheCleaner;
import com.cynonex.weiju.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class NicknameCacheTask extends BaseLoader {

    public String nickname;

    public NicknameCacheTask(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        switch (id) {
            case 385:
                saveNickname();
                break;
            case 386:
                loadNickname();
                break;
            case 387:
                confirmLogin();
                break;
            case 388:
                confirmAction();
                break;
            case 389:
                clearCache();
                break;
            default:
                break;
        }
    }

    /**
     * A missing bundle gives NULL_BUNDLE; a null or empty extra.nickname gives FAILED and nothing
     * is stored, though the field already holds that value.
     */
    private void saveNickname() {
        if (mArguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }
        nickname = mArguments.getString("extra.nickname");
        if (TextUtils.isEmpty(nickname)) {
            result = new ServiceException(ServiceException.ResultCode.FAILED);
            return;
        }

        AccountSettings.put(context, "key.nickname.", nickname);
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void loadNickname() {
        // Reads the value saveNickname stores under the same key; the cast expects a String, and
        // result is SUCCESS whatever the stored value is.
        nickname = (String) AccountSettings.get(context, "key.nickname.");
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void confirmLogin() {
        // Does no work beyond setting SUCCESS; confirmAction below behaves the same.
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void confirmAction() {
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    // Deletes the image disc cache and the recorded wave files.
    private void clearCache() {
        File cache = ImageLoader.getInstance().getDiscCache().getDirectory();
        File wave = new File(StorageUtils.getRootPath() + "wave/");
        StorageUtils.deleteFile(cache);
        StorageUtils.deleteFile(wave);
        // result is SUCCESS whatever the two deletions did, since neither outcome is checked.
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }
}
