package com.cynonex.weiju.api.response.account;

import com.cynonex.weiju.api.response.showwindow.WindowListResponse;
import com.cynonex.weiju.api.response.user.UserItem;
import com.cynonex.weiju.net.response.LifeMenuResponse;
import com.cynonex.weiju.net.response.config.FeedbackConfig;
import com.cynonex.weiju.net.response.config.WavesInfo;

/**
 * The whole configuration of an account as AccountSyncRequest answers it: the account, its
 * apartment, the discovery and life menus, the misc links, the servers, the sound-wave files and
 * the show windows.
 */
public class AccountConfig {
    private AccountProfile account;
    private UserItem apartment;
    private LifeMenuResponse discoveryList;
    private LifeMenuResponse lifeList;
    private FeedbackConfig misc;
    private ServerInfo serverInfo;
    private WavesInfo waves;
    private WindowListResponse showWindows;

    public AccountProfile getAccount() {
        return account;
    }

    public UserItem getApartment() {
        return apartment;
    }

    public LifeMenuResponse getDiscoveryList() {
        return discoveryList;
    }

    public LifeMenuResponse getLifeList() {
        return lifeList;
    }

    public FeedbackConfig getMisc() {
        return misc;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public WavesInfo getWaves() {
        return waves;
    }

    public WindowListResponse getShowWindows() {
        return showWindows;
    }
}
