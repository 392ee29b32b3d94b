/*
 * Callback bound to a password-reset request that, on a successful reply, stores the caller's
 * phone number and password when a password was given and marks the owning AccountTask's result as
 * success. It then copies the returned profile fields into the profile object handed in at
 * construction, and clears the task's loading flag last.
 */
package com.cynonex.weiju.task;

import android.text.TextUtils;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.api.request.account.ResetPasswordRequest;
import com.cynonex.weiju.api.response.account.AccountProfile;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;

class AccountInfoCallback extends AsyncCallback<AccountProfile>.Callback
{
    final AccountTask outer;
    final AccountProfile accountInfo;

    AccountInfoCallback(AccountTask outer, ResetPasswordRequest request, AccountProfile accountInfo)
    {
        // Callback is an inner class of AsyncCallback, so this qualified super call makes the
        // request its enclosing instance.
        request.super();
        this.outer = outer;
        this.accountInfo = accountInfo;
    }

    @Override
    public void onSuccess(AccountProfile response)
    {
        // Credentials are written only when a password was supplied. TextUtils.isEmpty treats both
        // null and "" as empty.
        if (!TextUtils.isEmpty(outer.password))
        {
            AccountSettings.saveCredentials(outer.context, outer.phoneNumber, outer.password);
        }

        outer.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        // The fields are copied into the caller-owned profile one by one, so any field not listed
        // here keeps whatever value it had before.
        accountInfo.setNickname(response.getNickname());
        accountInfo.setAvatar(response.getAvatar());
        accountInfo.setPhoneNumber(response.getPhoneNumber());
        accountInfo.setRealName(response.getRealName());
        accountInfo.setAccountId(response.getAccountId());
        accountInfo.setEmail(response.getEmail());
        accountInfo.setGender(response.getGender());
        accountInfo.setBirthday(response.getBirthday());
        accountInfo.setRegion(response.getRegion());
        accountInfo.setSignature(response.getSignature());
        accountInfo.setQrCode(response.getQrCode());
        accountInfo.setCreateTime(response.getCreateTime());
        accountInfo.setUpdateTime(response.getUpdateTime());
        // The flag is cleared only after the result and every copied field are in place.
        outer.loading = false;
    }
}
