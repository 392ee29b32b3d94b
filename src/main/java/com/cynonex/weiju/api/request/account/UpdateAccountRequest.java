/*
 * Carries an update to the session's account, answered with an AccountActionResponse. The caller
 * creates it empty, calls only the setters for the values to change, and then sends it. Every
 * field starts out null, so a value stays unset until its setter runs.
 */
package com.cynonex.weiju.api.request.account;

import com.cynonex.weiju.api.response.account.AccountActionResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Changes the values of the session's account; only the values that were set are sent.
 */
public class UpdateAccountRequest extends AsyncCallback<AccountActionResponse> {
    private String phoneNumber;
    private String password;
    private String nickname;
    private String portrait;
    /**
     * This is an Integer rather than an int, so an unset sex stays null and can be told apart from
     * a sex set to 0; setSex boxes the int it receives.
     */
    private Integer sex;
    /**
     * The wx and qq fields come in threes: guid, nickname and portrait. Each setter fills only its
     * own field.
     */
    private String wxGuid;
    private String wxNickname;
    private String wxPortrait;
    private String qqGuid;
    private String qqNickname;
    private String qqPortrait;

    public UpdateAccountRequest() {
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setWxGuid(String wxGuid) {
        this.wxGuid = wxGuid;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    public void setWxPortrait(String wxPortrait) {
        this.wxPortrait = wxPortrait;
    }

    public void setQqGuid(String qqGuid) {
        this.qqGuid = qqGuid;
    }

    public void setQqNickname(String qqNickname) {
        this.qqNickname = qqNickname;
    }

    public void setQqPortrait(String qqPortrait) {
        this.qqPortrait = qqPortrait;
    }
}
