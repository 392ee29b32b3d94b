/*
 * Loader task that syncs the signed-in account with the server and persists what comes back. For
 * loader ids 3856 and 3866 it builds an AccountSyncRequest from the bundle arguments and runs it
 * through start, with ServerConfigCallback writing the reply into config and result. On a valid
 * result it stores the account, apartment, discovery and life menus, misc data, server info, waves
 * and show windows, then saves the credentials and creates the user session. On failure only
 * loader 3866 also wipes the stored user config and apartment state.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.UserSession;
import com.cynonex.weiju.net.JsonConverter;
import com.cynonex.weiju.api.request.account.AccountSyncRequest;
import com.cynonex.weiju.net.response.LifeMenuResponse;
import com.cynonex.weiju.api.response.account.AccountConfig;
import com.cynonex.weiju.api.response.account.AccountProfile;
import com.cynonex.weiju.net.response.config.FeedbackConfig;
import com.cynonex.weiju.api.response.account.ServerInfo;
import com.cynonex.weiju.net.response.config.WavesInfo;
import com.cynonex.weiju.api.response.user.UserItem;
import com.cynonex.weiju.api.response.showwindow.WindowItem;
import com.cynonex.weiju.api.response.showwindow.WindowListResponse;
import com.cynonex.weiju.db.account.AccountHelper;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.db.base.ShowWindow;
import com.cynonex.weiju.db.data.ShowWindowHelper;
import com.cynonex.weiju.db.user.UserHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.utils.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountSyncTask
        extends BaseLoader
{
    /**
     * Filled by ServerConfigCallback.onSuccess and read by syncAccount once start has returned
     * with a valid result.
     */
    AccountConfig config;

    public AccountSyncTask(Context context, Bundle arguments)
    {
        super(context, arguments);
    }

    @Override
    public void onLoad(int loaderId)
    {
        switch (loaderId)
        {
            // Both ids run the same sync. They differ only in the failure branch of syncAccount,
            // where 3866 also clears stored settings.
            case 3856:
            case 3866:
                syncAccount();
                break;
        }
    }

    private void syncAccount()
    {
        // Without a bundle no request is sent, and the result records NULL_BUNDLE.
        if (this.arguments == null)
        {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }
        // Missing string extras come back as null and missing int extras as 0, and these values
        // are passed to the request unchanged.
        final String key = arguments.getString("extra.account.key", null);
        final String token = arguments.getString("extra.account.token", null);
        final String phoneNumber = arguments.getString("extra.account.phonenum", null);
        final String password = arguments.getString("extra.account.passwd", null);
        final String instanceId = arguments.getString("extra.account.mcode", null);
        final String deviceId = arguments.getString("extra.device.id", null);
        final int displayWidth = arguments.getInt("extra.width", 0);
        final int displayHeight = arguments.getInt("extra.height", 0);

        AccountSyncRequest request;
        // The key-and-token constructor is used only when both are non-empty. If either is null or
        // "", the request is built without them.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(token))
        {
            request = new AccountSyncRequest(key, token);
        }
        else
        {
            request = new AccountSyncRequest();
        }

        request.setPhoneNumber(phoneNumber);
        request.setPassword(password);
        request.setMachineCode(instanceId);
        request.setDeviceId(deviceId);
        request.setWidth(displayWidth);
        request.setHeight(displayHeight);

        // The callback writes config and a success result into this task, and syncAccount checks
        // that result right after start.
        request.setCallback(new ServerConfigCallback(this, request));
        start(request);

        if (!result.isValid())
        {
            // Only loader 3866 wipes the stored user config and apartment state on failure. Loader
            // 3856 leaves them untouched.
            if (getId() == 3866)
            {
                AccountSettings.clearUserConfig(context);
                AccountSettings.clearApartmentState(context);
            }
            return;
        }

        // The account must be saved first, because saveMiscInfo only stores misc data once
        // AccountSettings already holds an account. The returned account is null when the config
        // has no account part.
        Account account = saveAccount(config.getAccount());

        ApartmentInfo apartment = saveUserApartment(config.getApartment());

        saveDiscoveryList(config.getDiscoveryList());

        saveLifeList(config.getLifeList());

        saveMiscInfo(config.getMisc());

        saveServerInfo(config.getServerInfo());

        saveWaves(config.getWaves());

        saveWindowList(config.getShowWindows());

        // Credentials come from the bundle, not the server reply, and are saved only when a
        // password was supplied.
        if (!TextUtils.isEmpty(password))
        {
            AccountSettings.saveCredentials(context, phoneNumber, password);
        }
        // The session is created even when the account or apartment came back null.
        UserSession.createSession(account, apartment);
    }

    /**
     * Returns null without touching storage when the reply has no profile. Otherwise it reuses the
     * stored account with the same id, or creates one keyed by that id, overwrites its fields from
     * the profile, and saves it both through AccountHelper and in AccountSettings.
     */
    private Account saveAccount(AccountProfile profile)
    {
        if (profile == null)
        {
            return null;
        }

        // save account info
        Account account;
        AccountHelper accountHelper = AccountHelper.getInstance(context);
        account = accountHelper.findById(profile.getAccountId());
        if (account == null)
        {
            account = new Account();
            // The account key is set only on a newly created account; a stored account keeps the
            // key it was found by.
            account.setAccountKey(profile.getAccountId());
        }

        // A null or empty nickname or avatar is stored as "" rather than null. The remaining
        // fields are copied exactly as the server sent them.
        if (TextUtils.isEmpty(profile.getNickname()))
        {
            account.setNickname("");
        }
        else
        {
            account.setNickname(profile.getNickname());
        }
        if (TextUtils.isEmpty(profile.getAvatar()))
        {
            account.setPortrait("");
        }
        else
        {
            account.setPortrait(profile.getAvatar());
        }
        account.setPhoneNumber(profile.getPhoneNumber());
        account.setName(profile.getRealName());
        account.setEmail(profile.getEmail());
        account.setSex(profile.getGender());
        account.setBirthday(profile.getBirthday());
        account.setQrCode(profile.getQrCode());
        // The token from the server reply replaces any token already stored on the account.
        account.setToken(profile.getToken());
        account.setWxGuid(profile.getWxGuid());
        account.setQqGuid(profile.getQqGuid());
        account.setFloor(profile.getFloor());
        accountHelper.save(account);
        AccountSettings.saveAccount(context, account);
        return account;
    }

    /**
     * 保存或清除公寓信息
     */
    private ApartmentInfo saveUserApartment(UserItem userItem)
    {
        // A null user item clears the stored apartment and returns null. Otherwise the current
        // apartment is reused when its id matches, which keeps its local remark and alias, or
        // replaced with a new one whose remark and alias start as "".
        ApartmentInfo apartmentItem;
        if (userItem == null)
        {
            AccountSettings.clearApartment(context);
            apartmentItem = null;
        }
        else
        {
            apartmentItem = AccountSettings.getCurrentApartment(context);
            if (apartmentItem == null || !apartmentItem.getApartmentId().equals(userItem.getApartmentId()))
            {
                apartmentItem = new ApartmentInfo();
                apartmentItem.setApartmentId(userItem.getApartmentId());
                apartmentItem.setRemark("");
                apartmentItem.setAlias("");
            }
            // The server-side fields are overwritten on both the reused and the new object.
            apartmentItem.setUserId(userItem.getUserId());
            apartmentItem.setName(userItem.getApartmentName());
            apartmentItem.setCommunityName(userItem.getCommunityName());
            apartmentItem.setCommunityId(userItem.getCommunityId());
            apartmentItem.setRole(userItem.getRole());
            apartmentItem.setAddress(userItem.getAddress());
            apartmentItem.setDeviceId(userItem.getDeviceId());
            // The synced apartment is always marked as the default and valid one.
            apartmentItem.setDefault(true);
            apartmentItem.setValid(true);
            Logger2.debug("weiju", "保存分享 " + (userItem.getShareEnabled() != null ? userItem.getShareEnabled() : false));
            // When the server omits the share flag, it is stored as true.
            apartmentItem.setShareEnabled(userItem.getShareEnabled() == null ? true : userItem.getShareEnabled());

            UserHelper userHelper = UserHelper.getInstance(context);
            // UserHelper is cleared first and then given just this one apartment, after which the
            // apartment is mirrored into AccountSettings and its saved state is reset.
            userHelper.clear();
            userHelper.save(apartmentItem);
            AccountSettings.saveApartment(context, apartmentItem);
            AccountSettings.clearApartmentState(context);
        }
        return apartmentItem;
    }

    /**
     * Skips saving when there is no misc data or no account stored yet. The data is kept as JSON
     * under key.app.misc.
     */
    private void saveMiscInfo(FeedbackConfig misc)
    {
        if (misc == null || AccountSettings.getAccount(context) == null)
        {
            return;
        }
        String json = JsonConverter.getInstance().toJson(misc);
        AccountSettings.put(context, "key.app.misc", json);
    }

    /**
     * The discovery menu is stored as JSON. A null menu writes nothing, so any earlier value
     * stays.
     */
    private void saveDiscoveryList(LifeMenuResponse list)
    {
        if (list != null)
        {
            String json = JsonConverter.getInstance().toJson(list);
            AccountSettings.put(context, "key.discovery.list", json);
        }
    }

    /**
     * Same as the discovery menu but under key.life.list. A null list leaves the previous value in
     * place.
     */
    private void saveLifeList(LifeMenuResponse list)
    {
        if (list != null)
        {
            String json = JsonConverter.getInstance().toJson(list);
            AccountSettings.put(context, "key.life.list", json);
        }
    }

    /**
     * Each of the four server parts is stored as JSON under its own key. A null part is skipped
     * and its earlier value remains.
     */
    private void saveServerInfo(ServerInfo info)
    {
        if (info == null)
        {
            return;
        }

        String json;
        if (info.getSip() != null)
        {
            json = JsonConverter.getInstance().toJson(info.getSip());
            AccountSettings.put(context, "key.server.info.sip", json);
        }
        if (info.getStorage() != null)
        {
            json = JsonConverter.getInstance().toJson(info.getStorage());
            AccountSettings.put(context, "key.server.info.storage", json);
        }
        if (info.getCloud() != null)
        {
            json = JsonConverter.getInstance().toJson(info.getCloud());
            AccountSettings.put(context, "key.server.info.cloud", json);
        }
        if (info.getPush() != null)
        {
            json = JsonConverter.getInstance().toJson(info.getPush());
            AccountSettings.put(context, "key.server.info.push", json);
        }
    }

    private void saveWaves(WavesInfo waves)
    {
        // Unlike the other savers, a missing waves object writes null to its key instead of
        // skipping the write.
        if (waves == null)
        {
            AccountSettings.put(context, "key.waves", null);
        }
        else
        {
            String json = JsonConverter.getInstance().toJson(waves);
            AccountSettings.put(context, "key.waves", json);
        }
    }

    /**
     * Replaces the stored show windows with the reply's entries sorted by order. A null reply or a
     * count of zero or less just clears them.
     */
    private void saveWindowList(WindowListResponse response)
    {
        ShowWindowHelper windowHelper = ShowWindowHelper.getInstance(context);

        // Emptiness is judged by getCount, and getWindows is iterated only when the count is
        // positive.
        if (response != null && response.getCount() > 0)
        {
            List<ShowWindow> items = new ArrayList<ShowWindow>();
            ShowWindow item;
            for (WindowItem window : response.getWindows())
            {
                // Entries without an image URL are dropped. If every entry is dropped, the store
                // is cleared and saveAll gets an empty list.
                if (TextUtils.isEmpty(window.getImageUrl()))
                {
                    continue;
                }
                item = new ShowWindow();
                item.setId(window.getId());
                item.setImageUrl(window.getImageUrl());
                item.setLinkUrl(window.getLinkUrl());
                item.setOrder(window.getOrder());
                items.add(item);
            }
            // Sorts ascending by order; for example, orders 3, 1, 2 are saved as 1, 2, 3.
            Collections.sort(items, new ItemOrderComparator(this));

            windowHelper.clear();
            windowHelper.saveAll(items);
        }
        else
        {
            windowHelper.clear();
        }
    }
}
