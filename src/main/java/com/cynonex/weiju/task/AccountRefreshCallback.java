/*
 * Handles a successful account update reply by rereading the account from the local database by
 * task.accountKey, putting it and a result code on the task, then clearing task.loading.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.account.UpdateAccountRequest;
import com.cynonex.weiju.api.response.account.AccountActionResponse;
import com.cynonex.weiju.db.account.AccountHelper;
import com.cynonex.weiju.result.ServiceException;

class AccountRefreshCallback extends
		AsyncCallback<AccountActionResponse>.Callback {

	final AccountTask task;

	AccountRefreshCallback(AccountTask task, UpdateAccountRequest request) {
		// The qualified super call makes the request the enclosing AsyncCallback instance of this
		// inner callback.
		request.super();
		this.task = task;
	}

	@Override
	public void onSuccess(AccountActionResponse response) {
		AccountHelper helper = AccountHelper.getInstance(task.context);
		task.resultAccount = helper.findById(task.accountKey);
		// The reply body is not read; a missing local row gives DB_NO_DATA with the key in the
		// message, even though the server call succeeded.
		if (task.resultAccount == null) {
			task.result = new ServiceException(ServiceException.ResultCode.DB_NO_DATA,
					"update : no account:" + task.accountKey);
		} else {
			task.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		}

		task.loading = false;
	}
}
