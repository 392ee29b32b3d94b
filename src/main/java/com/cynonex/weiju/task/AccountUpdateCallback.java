/*
 * Merges account info returned by the server into the locally stored account with the same ID and
 * publishes it on the task through resultAccount, result and loading. Every exit path clears
 * loading.
 */
package com.cynonex.weiju.task;

import android.text.TextUtils;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.account.AccountListRequest;
import com.cynonex.weiju.api.response.account.AccountInfoResponse;
import com.cynonex.weiju.db.account.AccountHelper;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.result.ServiceException;

class AccountUpdateCallback extends
		AsyncCallback<AccountInfoResponse>.Callback {

	final AccountTask task;

	AccountUpdateCallback(AccountTask task, AccountListRequest request) {
		request.super();
		this.task = task;
	}

	@Override
	public void onSuccess(AccountInfoResponse account) {
		AccountHelper helper = AccountHelper.getInstance(task.context);

        // An empty ID ends with FAILED and leaves resultAccount as it was.
        if (TextUtils.isEmpty(account.getId())) {
            task.result = new ServiceException(ServiceException.ResultCode.FAILED,
                    "account ID is null");
            task.loading = false;
            return;
        }

        Account oldAccount = helper.findById(account.getId());
        // With no stored row the task is marked demo; resultAccount then ends up null while result
        // is still SUCCESS.
        if (oldAccount == null) {
            task.demo = true;
        }

		// Fields are copied only when the stored row's account key equals the ID from the reply.
		if (oldAccount != null && account.getId().equals(oldAccount.getAccountKey())) {
            oldAccount.setAccountKey(account.getId());
            oldAccount.setName(account.getName());
            oldAccount.setPhoneNumber(account.getPhone());
            oldAccount.setNickname(account.getNickname());
            oldAccount.setPortrait(account.getAvatar());
            oldAccount.setEmail(account.getEmail());
            oldAccount.setSex(account.getGender());
            oldAccount.setBirthday(account.getBirthday());
            oldAccount.setAddress(account.getAddress());
            oldAccount.setCommunity(account.getCommunity());
            oldAccount.setBuilding(account.getBuilding());
            oldAccount.setRoom(account.getRoom());
            oldAccount.setToken(account.getToken());
			
            // Saving is skipped whenever task.demo is true, whether it was set just above or
            // earlier by the task.
            if (!task.demo) {
                helper.save(oldAccount);
            }
		}

		task.resultAccount = oldAccount;
		task.loading = false;
		task.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
	}
}
