/*
 * Keeps the yellow page directory in a local table: one loader ID fetches the list from the server
 * and replaces the table, another reads the table back. Both paths leave the list in yellowpages
 * and a code in result.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.api.request.yellowpage.YellowpageListRequest;
import com.cynonex.weiju.api.response.yellowpage.YellowpageItem;
import com.cynonex.weiju.db.base.Yellowpage;
import com.cynonex.weiju.db.data.YellowpageHelper;
import com.cynonex.weiju.result.ServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * 黄页信息任务
 */
public class YellowpageTask extends BaseLoader {

	public YellowpageTask(Context context, Bundle arguments) {
		super(context, arguments);
	}

	/**
	 * @see com.cynonex.weiju.task.BaseLoader#onLoad(int)
	 */
	@Override
	public void onLoad(int loaderID) {
		// The switch reads getId() rather than the loaderID argument; 1 syncs from the server, 3
		// reads the table, and other values do nothing.
		switch (getId()) {
			case 1:
				syncYellowpages();
				break;
			case 3:
				loadYellowpages();
				break;
			default:
				break;
		}
	}

	/**
	 * 读取结果
	 */
	public List<Yellowpage> yellowpages;

	com.cynonex.weiju.api.response.yellowpage.YellowpageListResponse response;
	private void loadYellowpages() {

		// A null list gives DB_NO_DATA; an empty one still gives SUCCESS with an empty copy.
		List<Yellowpage> list = YellowpageHelper.getInstance(context).getAll();
		if (list == null) {
			result = new ServiceException(ServiceException.ResultCode.DB_NO_DATA);
			return;
		}

		yellowpages = new ArrayList<Yellowpage>();
		yellowpages.addAll(list);

		result = new ServiceException(ServiceException.ResultCode.SUCCESS);
	}

	private void syncYellowpages() {

		YellowpageListRequest request = new YellowpageListRequest();
		request.setCallback(new YellowpageCallback(this, request));

		start(request);

		// A result that is not valid returns before the table is touched, leaving the stored
		// yellow pages as they were.
		if (!result.isValid()) {
			return;
		}

		saveYellowpages(response.getList());
	}

	private void saveYellowpages(List<YellowpageItem> list) {
		yellowpages = new ArrayList<Yellowpage>();
		
		// Every entry is stored with status 1.
		for (YellowpageItem r : list) {
			Yellowpage yp = new Yellowpage();
			
			yp.setId(r.getId());
			yp.setName(r.getName());
			yp.setPhone(r.getPhone());
			yp.setAddress(r.getAddress());
			yp.setDescription(r.getDescription());
			yp.setIcon(r.getIcon());
			yp.setCategory(r.getCategory());
			yp.setSortIndex(r.getSortIndex());
			yp.setStatus(1);
			yellowpages.add(yp);
		}

		YellowpageHelper helper = YellowpageHelper.getInstance(context);
		// The table is cleared first, so afterwards it holds exactly the new list.
		helper.clear();
		helper.saveAll(yellowpages);

		// Reloading from the table makes yellowpages reflect what was stored rather than the list
		// just built.
		yellowpages = helper.getAll();
	}

}
