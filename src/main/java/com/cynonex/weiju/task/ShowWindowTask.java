/*
 * Loads show window entries from the server or from the local cache, chosen by loader ID. A server
 * load goes through ShowWindowLoadCallback, which fills response and result; a usable reply is
 * converted, sorted by ID and written over the cache, otherwise the cached list is read instead.
 * getWindows exposes the list left by whichever path ran.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.api.request.showwindow.WindowListRequest;
import com.cynonex.weiju.api.response.showwindow.WindowItem;
import com.cynonex.weiju.db.base.ShowWindow;
import com.cynonex.weiju.db.data.ShowWindowHelper;
import com.cynonex.weiju.result.ServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowWindowTask extends BaseLoader {
    public static final String TAG = ShowWindowTask.class.getCanonicalName();

	public ShowWindowTask(Context context, Bundle arguments) {
		super(context, arguments);
	}

	/**
	 * @see com.cynonex.weiju.task.BaseLoader#onLoad(int)
	 */
	@Override
	public void onLoad(int loaderID) {
		// ID 401 fetches from the server, 402 reads the cache and 403 empties the cache; any other
		// ID does nothing and leaves result untouched.
		switch (loaderID) {
			case 401:
				loadWindows();
				break;
			case 402:
				loadFromCache();
				break;
			case 403:
				clearWindows();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Set by ShowWindowLoadCallback during start; stays null until a successful reply arrives.
	 */
	com.cynonex.weiju.api.response.showwindow.WindowListResponse response = null;
	private List<com.cynonex.weiju.db.base.ShowWindow> windows = null;
	/**
	 * @return the windows
	 */
	public List<com.cynonex.weiju.db.base.ShowWindow> getWindows() {
		return windows;
	}
	
	/**
	 * Requires a bundle even though no value is read from it; a null bundle gives NULL_BUNDLE
	 * without touching windows.
	 */
	private void loadWindows() {
		if (this.arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		WindowListRequest request = new WindowListRequest();
		request.setCallback(new ShowWindowLoadCallback(this, request));

		start(request);
		
		// Checked right after start, so this relies on the callback having run by then; a result
		// that is not valid or a null response falls back to the cache.
		if (!result.isValid() || response == null) {
			loadFromCache();
		} else {
			applyResponse(response);
		}
	}

    private void applyResponse(com.cynonex.weiju.api.response.showwindow.WindowListResponse response) {
 		// A zero count leaves windows and the cache as they were, so getWindows may still return
 		// null on a fresh task.
 		if (response != null && response.getCount() > 0) {
 			windows = new ArrayList<ShowWindow>();

 			for (WindowItem item : response.getList()) {
 				if (TextUtils.isEmpty(item.getPicture())) {// 无效返回
 					continue;
 				}

 				ShowWindow w = new ShowWindow();
 				w.setId(item.getId());
 				w.setImageUrl(item.getPicture());
 				w.setLinkUrl(item.getLink());
 				w.setType(item.getType());
 				windows.add(w);
 			}

 			// 排序
 			Collections.sort(windows, new ShowWindowComparator(this));

 			// 更新缓存
 			ShowWindowHelper helper = ShowWindowHelper.getInstance(context);
 			// The cache is cleared before saving, so it then holds exactly the new list, minus
 			// items that had no picture.
 			helper.clear();
 			helper.saveAll(windows);
 		}
     }

 	/**
	 * 从缓存读取
	 */
	private void loadFromCache() {
		if (this.arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}
		
		ShowWindowHelper helper = ShowWindowHelper.getInstance(context);
        // Result is set to code 1 even when the cache is empty; windows is whatever getAll
        // returns.
        windows = helper.getAll();
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
         
	}
	
	private void clearWindows() {
		ShowWindowHelper helper = ShowWindowHelper.getInstance(context);
		helper.clear();
		result = new ServiceException(ServiceException.ResultCode.SUCCESS);
	}
}
