/*
 * Builds the list of discovery menu items that callers read from the public menuItems field. For
 * loader id 513, onLoad starts a network request and then builds items from the cached menu
 * string. For id 514, it rebuilds from that cache only. Both paths hand the cached text to
 * parseMenuItems, which turns known entry ids into MenuItem objects. When nothing usable is
 * parsed, DiscoveryListAdapter.initList fills the list instead. The result, loading and context
 * fields come from BaseLoader and are also written by DiscoveryMenuCallback.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.R;
import com.cynonex.weiju.api.request.DiscoveryListRequest;
import com.cynonex.weiju.net.response.LifeMenuEntry;
import com.cynonex.weiju.net.response.LifeMenuResponse;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.adapter.MenuItem;
import com.cynonex.weiju.ui.homepage.discovery.DiscoveryListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DiscoveryPage extends BaseLoader {

    /**
     * Stays null until the first load, and is replaced with a new list on every load or reload.
     */
    public List<MenuItem> menuItems = null;

    public DiscoveryPage(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        // Any id other than 513 or 514 does nothing and leaves menuItems and result untouched.
        switch (id) {
            case 513:
                loadDiscoveryMenu();
                break;
            case 514:
                reloadDiscoveryMenu();
                break;
        }
    }

    private void loadDiscoveryMenu() {
        // Result is reset to SUCCESS before the request starts. The cache is read only if
        // result.isValid() still holds once start returns.
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        DiscoveryListRequest discoveryListRequest = new DiscoveryListRequest();
        // The request is passed twice: once as the enclosing instance for the inner callback, and
        // once as the field the callback uses to read the raw response string.
        discoveryListRequest.setCallback(new DiscoveryMenuCallback(this, Objects.requireNonNull(discoveryListRequest), discoveryListRequest));
        start(discoveryListRequest);
        // A fresh list is created on each load, so a list a caller obtained earlier is never
        // modified by this method.
        menuItems = new ArrayList<>();
        if (result.isValid()) {
            // This reads whatever is cached at this moment. That is the new response if the
            // callback has already stored it, otherwise the previously saved string.
            String menuString = (String) AccountSettings.get(context, "key.discovery.list");
            if (!TextUtils.isEmpty(menuString)) {
               parseMenuItems(menuString, menuItems);
            }
        }
        // fall back to the built-in menu when nothing could be parsed
        if (menuItems.isEmpty()) {
            DiscoveryListAdapter.initList(menuItems);
        }
    }


    /**
     * Rebuilds the menu from the cached string alone, without any network call. Result is set to
     * SUCCESS at the end in every case, including when the built-in fallback list is used.
     */
    private void reloadDiscoveryMenu() {
        String menuString = (String) AccountSettings.get(context, "key.discovery.list");
        menuItems = new ArrayList<>();
        if (!TextUtils.isEmpty(menuString)) {
           parseMenuItems(menuString, menuItems);
        }
        if (menuItems.isEmpty()) {
            DiscoveryListAdapter.initList(menuItems);
        }
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    /**
     * Appends one MenuItem per entry whose id is 1 to 7, keeping the server's order, and drops
     * entries with any other id. Id 1 copies only the server's id, name, tip, icon URL and jump
     * URL, with no local resources or defaults. Ids 2 to 7 also set a local tip, icon and text
     * resource. They replace an empty server name or tip with the matching local string. For
     * example, an entry with id 3, an empty name and tip "x" gets the elevator name string and
     * keeps tip "x".
     */
    private void parseMenuItems(String menuString, List<MenuItem> menuItems) {
        LifeMenuResponse lifeMenu;
        lifeMenu = LifeMenuResponse.parse(menuString);
        // A count of zero adds nothing, which leaves the list empty so the caller falls back to
        // the built-in menu.
        if (lifeMenu.getCount() != 0) {
            for (LifeMenuEntry menuItem : lifeMenu.getEntries()) {

                MenuItem item = new MenuItem();
                // The item is added before the switch, so the default branch has to take it out
                // again.
                menuItems.add(item);

                switch (menuItem.getId()) {
                    case 1:
                        item.setID(menuItem.getId());
                        item.setName(menuItem.getName());
                        item.setTip(menuItem.getTip());
                        item.setIconUrl(menuItem.getIconUrl());
                        item.setJumpUrl(menuItem.getJumpUrl());
                        break;

                    case 2:
                        item.setID(menuItem.getId());

                        item.setTipID(R.string.discovery_item_invitation_tip);
                        item.setIconID(R.drawable.ic_discovery_invitation);
                        item.setTextID(R.string.discovery_item_invitation);

                        item.setName(menuItem.getName());
                        // The server name is set first and then overwritten only when
                        // TextUtils.isEmpty sees null or an empty string.
                        if (TextUtils.isEmpty(menuItem.getName())) {
                            item.setName(context.getString(R.string.discovery_item_invitation));
                        }

                        item.setTip(menuItem.getTip());
                        if (TextUtils.isEmpty(menuItem.getTip())) {
                            item.setTip(context.getString(R.string.discovery_item_invitation_tip));
                        }

                        item.setIconUrl(menuItem.getIconUrl());
                        item.setJumpUrl(menuItem.getJumpUrl());
                        break;

                    case 3:
                        item.setID(menuItem.getId());

                        item.setTipID(R.string.discovery_item_elevator_tip);
                        item.setIconID(R.drawable.ic_discovery_elevator);
                        item.setTextID(R.string.discovery_item_elevator);

                        item.setName(menuItem.getName());
                        if (TextUtils.isEmpty(menuItem.getName())) {
                            item.setName(context.getString(R.string.discovery_item_elevator));
                        }

                        item.setTip(menuItem.getTip());
                        if (TextUtils.isEmpty(menuItem.getTip())) {
                            item.setTip(context.getString(R.string.discovery_item_elevator_tip));
                        }

                        item.setIconUrl(menuItem.getIconUrl());
                        item.setJumpUrl(menuItem.getJumpUrl());
                        break;

                    case 4:
                        item.setID(menuItem.getId());

                        item.setTipID(R.string.discovery_item_album_tip);
                        item.setIconID(R.drawable.ic_discovery_album);
                        item.setTextID(R.string.discovery_item_album);

                        item.setName(menuItem.getName());
                        if (TextUtils.isEmpty(menuItem.getName())) {
                            item.setName(context.getString(R.string.discovery_item_album));
                        }

                        item.setTip(menuItem.getTip());
                        if (TextUtils.isEmpty(menuItem.getTip())) {
                            item.setTip(context.getString(R.string.discovery_item_album_tip));
                        }

                        item.setIconUrl(menuItem.getIconUrl());
                        item.setJumpUrl(menuItem.getJumpUrl());
                        break;

                    case 5:
                        item.setID(menuItem.getId());

                        item.setTipID(R.string.discovery_item_square_tip);
                        item.setIconID(R.drawable.ic_discovery_square);
                        item.setTextID(R.string.discovery_item_square);

                        item.setName(menuItem.getName());
                        if (TextUtils.isEmpty(menuItem.getName())) {
                            item.setName(context.getString(R.string.discovery_item_square));
                        }

                        item.setTip(menuItem.getTip());
                        if (TextUtils.isEmpty(menuItem.getTip())) {
                            item.setTip(context.getString(R.string.discovery_item_square_tip));
                        }

                        item.setIconUrl(menuItem.getIconUrl());
                        item.setJumpUrl(menuItem.getJumpUrl());
                        break;

                    case 6:
                        item.setID(menuItem.getId());

                        item.setTipID(R.string.discovery_item_faceadd_tip);
                        item.setIconID(R.drawable.ic_discovery_face);
                        item.setTextID(R.string.discovery_item_faceadd);

                        item.setName(menuItem.getName());
                        if (TextUtils.isEmpty(menuItem.getName())) {
                            item.setName(context.getString(R.string.discovery_item_faceadd));
                        }

                        item.setTip(menuItem.getTip());
                        if (TextUtils.isEmpty(menuItem.getTip())) {
                            item.setTip(context.getString(R.string.discovery_item_faceadd_tip));
                        }
                        item.setIconUrl(menuItem.getIconUrl());
                        item.setJumpUrl(menuItem.getJumpUrl());
                        break;

                    case 7:
                        item.setID(menuItem.getId());

                        item.setTipID(R.string.discovery_item_jinbo_elevator_tip);
                        item.setIconID(R.drawable.ic_discovery_jinbo_elevator);
                        item.setTextID(R.string.discovery_item_jinbo_elevator);

                        item.setName(menuItem.getName());
                        if (TextUtils.isEmpty(menuItem.getName())) {
                            item.setName(context.getString(R.string.discovery_item_jinbo_elevator));
                        }

                        item.setTip(menuItem.getTip());
                        if (TextUtils.isEmpty(menuItem.getTip())) {
                            item.setTip(context.getString(R.string.discovery_item_jinbo_elevator_tip));
                        }

                        item.setIconUrl(menuItem.getIconUrl());
                        item.setJumpUrl(menuItem.getJumpUrl());
                        break;

                    default:
                        // unknown menu ids are dropped
                        menuItems.remove(item);
                        break;
                }

            }
        }
    }


}
