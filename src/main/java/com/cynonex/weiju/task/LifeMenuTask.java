/*
 * Builds the life-screen menu from a server-supplied JSON list that is cached in account settings.
 * The load action fetches the list, whose callback caches the raw JSON, and then parses the cached
 * copy; the reload action only parses the cache. parseMenu keeps entries with ids 1 to 10 and
 * gives ids 2 to 10 built-in drawables and strings. When nothing usable remains, it falls back to
 * LifeListAdapter's default list.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.R;
import com.cynonex.weiju.net.request.LifeMenuRequest;
import com.cynonex.weiju.net.response.LifeMenuEntry;
import com.cynonex.weiju.net.response.LifeMenuResponse;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.adapter.MenuItem;
import com.cynonex.weiju.ui.homepage.life.LifeListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LifeMenuTask extends BaseLoader {

    /**
     * Rebuilt as a new list by each action, so callers holding the old list keep the previous
     * contents.
     */
    public List<MenuItem> menuItems;

	public LifeMenuTask(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onLoad(int id) {
        // Any other id leaves menuItems and result as they were.
        switch (id) {
        case IntentConstants.ACTION_LOAD_LIFE_MENU:
            loadLifeMenu();
            break;
        case IntentConstants.ACTION_RELOAD_LIFE_MENU:
            reloadLifeMenu();
            break;
        }
    }

    private void loadLifeMenu() {
        // result is preset to SUCCESS before the request, and the cache is parsed only if it is
        // still valid after start returns.
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        LifeMenuRequest request = new LifeMenuRequest();
        request.setCallback(new LifeMenuCallback(this, request));

        start(request);

        menuItems = new ArrayList<MenuItem>();

        if (result.isValid()) {
            // The menu is read back from the cache rather than from the response object, so
            // whatever JSON the cache holds is parsed, whether fresh or from an earlier fetch.
            String json = (String) AccountSettings.get(context, "key.life.list");

            if (!TextUtils.isEmpty(json)) {
            	parseMenu(json, menuItems);
            }
        }

        // An empty list, from a missing cache, no usable entries or an invalid result, falls back
        // to the default list.
        if (menuItems.isEmpty()) {
            LifeListAdapter.initList(menuItems); // 默认列表
        }
    }

    private void reloadLifeMenu() {
        // No request is made here; this only re-reads the cache, and its result is SUCCESS
        // regardless of what was parsed.
        String json = (String) AccountSettings.get(context, "key.life.list");
        menuItems = new ArrayList<MenuItem>();

        if (!TextUtils.isEmpty(json)) {
        	parseMenu(json, menuItems);
        }

        if (menuItems.isEmpty()) {
            LifeListAdapter.initList(menuItems); //默认列表
        }

        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }
    /**
     * Appends to the list it is given, which shadows the field. Entries are read only when the
     * parsed status is non-zero and the entry list is present.
     */
    private void parseMenu(String json, List<MenuItem> menuItems){
    	LifeMenuResponse response = LifeMenuResponse.parse(json);
        if (response.getStatus() != 0 && response.getEntries() != null) {
        	for (LifeMenuEntry entry : response.getEntries()) {
        		MenuItem menuItem = new MenuItem();
        		// The item is added before the switch, so ids without a case must be removed again
        		// in the default branch.
        		menuItems.add(menuItem);

        		switch (entry.getId()) {
        		case 1:
        			// Id 1 is kept without drawables or a text resource and, further on, without a
        			// fallback name.
        			break;

        		case 2:
        			// 系统通知
        			menuItem.setBgID(R.drawable.bg_life_bulletin);
        			menuItem.setIconID(R.drawable.ic_life_bulletin);
        			menuItem.setTextID(R.string.life_home_bulletin);
        			break;

        		case 3:
        			// 黄页
        			menuItem.setBgID(R.drawable.bg_life_yellowpages);
        			menuItem.setIconID(R.drawable.ic_life_yellowpages);
        			menuItem.setTextID(R.string.life_home_yellowpages);
        			break;

        		case 4:
        			// 物业缴费
        			menuItem.setBgID(R.drawable.bg_life_property_bill);
        			menuItem.setIconID(R.drawable.ic_life_property_bill);
        			menuItem.setTextID(R.string.life_home_property_bill);
        			break;

        		case 5:
        			// 物业报修
        			menuItem.setBgID(R.drawable.bg_life_house_repair);
        			menuItem.setIconID(R.drawable.ic_life_house_repair);
        			menuItem.setTextID(R.string.life_home_house_repair);
        			break;

        		case 6:
        			// 家政服务
        			menuItem.setBgID(R.drawable.bg_life_housekeeping);
        			menuItem.setIconID(R.drawable.ic_life_housekeeping);
        			menuItem.setTextID(R.string.life_home_housekeeping);
        			break;

        		case 7:
        			// 租赁中心
        			menuItem.setBgID(R.drawable.bg_life_rental_center);
        			menuItem.setIconID(R.drawable.ic_life_rental_center);
        			menuItem.setTextID(R.string.life_home_rental_center);
        			break;

        		case 8:
        			// 购物预约
        			menuItem.setBgID(R.drawable.bg_life_reservation);
        			menuItem.setIconID(R.drawable.ic_life_reservation);
        			menuItem.setTextID(R.string.life_home_reservation);
        			break;

        		case 9:
        			// 商店街
        			menuItem.setBgID(R.drawable.bg_life_market);
        			menuItem.setIconID(R.drawable.ic_life_market);
        			menuItem.setTextID(R.string.life_home_market);
        			break;

        		case 10:
        			// 洗车服务
        			menuItem.setBgID(R.drawable.bg_life_car_washing);
        			menuItem.setIconID(R.drawable.ic_life_car_washing);
        			menuItem.setTextID(R.string.life_home_car_washing);
        			break;

        		default:
        			// Example: an entry with id 12 is removed here, and continue skips the field
        			// copying for it.
        			menuItems.remove(menuItem);
        			continue;
        		}

        		// Server fields are copied for every kept id, then an empty name is replaced with
        		// the same string resource used as the item's text; entry id 4 with no name gets
        		// the life_home_property_bill string.
        		menuItem.setID(entry.getId());
        		menuItem.setName(entry.getName());
        		menuItem.setTip(entry.getTip());
        		menuItem.setIconUrl(entry.getIconUrl());
        		menuItem.setJumpUrl(entry.getJumpUrl());
        		if (TextUtils.isEmpty(entry.getName())){
        			switch (entry.getId()){
	        			case 1:
	        				break;
	        			case 2:
	        				menuItem.setName(context.getString(R.string.life_home_bulletin));
	        				break;
	        			case 3:
	        				menuItem.setName(context.getString(R.string.life_home_yellowpages));
	        				break;
	        			case 4:
	        				menuItem.setName(context.getString(R.string.life_home_property_bill));
	        				break;
	        			case 5:
	        				menuItem.setName(context.getString(R.string.life_home_house_repair));
	        				break;
	        			case 6:
	        				menuItem.setName(context.getString(R.string.life_home_housekeeping));
	        				break;
	        			case 7:
	        				menuItem.setName(context.getString(R.string.life_home_rental_center));
	        				break;
	        			case 8:
	        				menuItem.setName(context.getString(R.string.life_home_reservation));
	        				break;
	        			case 9:
	        				menuItem.setName(context.getString(R.string.life_home_market));
	        				break;
	        			case 10:
	        				menuItem.setName(context.getString(R.string.life_home_car_washing));
	        				break;
        				}
       				}
        		}
        	}
	}
}
