/*
 * Handles a successful login response. It finds the account stored under the profile id, or builds
 * a new one, then copies in the profile name and the owning task's phone number, username,
 * nickname, portrait and sex, and sets the token. Outside demo mode the account is saved and read
 * back from the database. The account that results is written to AccountSettings, and the task's
 * result and loading flag are set for whoever waits on the task.
 */
package com.cynonex.weiju.task;

import android.text.TextUtils;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.account.LoginRequest;
import com.cynonex.weiju.api.response.account.AccountProfile;
import com.cynonex.weiju.db.account.AccountHelper;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.utils.Logger2;

class AccountLoadCallback extends AsyncCallback<AccountProfile>.Callback {
    final AccountTask owner;

    AccountLoadCallback(AccountTask owner, LoginRequest request) {
        // Callback is an inner class of AsyncCallback, so request.super() makes this request the
        // enclosing instance that the callback belongs to.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onResponse(AccountProfile profile) {
        String id = profile.getId();
        // Without an id there is nothing to key the account on, so the task gets NULL_BUNDLE and
        // no lookup or save happens.
        if (null == id) {
            owner.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }
        String name = profile.getName();

        Account account;
        AccountHelper helper = AccountHelper.getInstance(owner.context);

        account = helper.findById(id);
        if (null != account) {
            // Null or empty text fields are stored as "" (a null name becomes ""); the phone
            // number and sex are copied as they are.
            account.setName(TextUtils.isEmpty(name) ? "" : name);
            account.setPhoneNumber(owner.phoneNumber);
            account.setUsername(TextUtils.isEmpty(owner.username) ? "" : owner.username);
            account.setNickname(TextUtils.isEmpty(owner.nickname) ? "" : owner.nickname);
            account.setPortrait(TextUtils.isEmpty(owner.portraitUrl) ? "" : owner.portraitUrl);
            account.setSex(owner.sex);
        } else { /* new account */
            account = new Account();

            account.setAccountKey(id);
            account.setName(TextUtils.isEmpty(name) ? "" : name);
            account.setPhoneNumber(owner.phoneNumber);
            account.setUsername(TextUtils.isEmpty(owner.username) ? "" : owner.username);
            account.setNickname(TextUtils.isEmpty(owner.nickname) ? "" : owner.nickname);
            account.setPortrait(TextUtils.isEmpty(owner.portraitUrl) ? "" : owner.portraitUrl);
            account.setSex(owner.sex);
        }
        account.setToken(profile.getToken());
        Logger2.debug("mDemoAccount", "mDemoAccount " + owner.demo);
        // Demo accounts are never written to the database, so resultAccount is the in-memory
        // object, is always non-null, and leads to the success branch.
        if (owner.demo) {
            owner.resultAccount = account;
        } else {
            helper.save(account);
            // Reading back by key returns the stored row; a null here is reported as
            // DB_CURSOR_NULL.
            owner.resultAccount = helper.findById(account.getAccountKey());
        }
            
        if (null != owner.resultAccount) {
        	owner.result = new ServiceException(ServiceException.ResultCode.SUCCESS);

        	// The account is passed to saveAccount before commit is called; both run only when an
        	// account was obtained.
        	AccountSettings.saveAccount(owner.context, owner.resultAccount);
        	AccountSettings.commit(owner.context);
        } else {
            owner.result = new ServiceException(ServiceException.ResultCode.DB_CURSOR_NULL,
                            "insert a new account failed");
        }
        
        
        // Cleared last, after result and resultAccount are already in place.
        owner.loading = false;
    }
}
