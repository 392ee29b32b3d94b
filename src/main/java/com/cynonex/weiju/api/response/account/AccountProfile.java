package com.cynonex.weiju.api.response.account;

/**
 * An account's profile as the server answers it (login, password reset, account sync) and as a
 * photo record names its uploader. The account's identity travels as accountId, which getId() and
 * getAccountKey() answer too; the portrait is the avatar and the sex is the gender (0 to 2, -1
 * when not given).
 */
public class AccountProfile {
    private String accountId;
    private String name;
    private String username;
    private String password;
    private String nickname;
    private String avatar;
    private String phoneNumber;
    private String realName;
    private String email;
    private int gender = -1;
    private String birthday;
    private String region;
    private String signature;
    private String qrCode;
    private long createTime;
    private long updateTime;
    private String wxGuid;
    private String qqGuid;
    private String token;
    private String floor;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getWxGuid() {
        return wxGuid;
    }

    public String getQqGuid() {
        return qqGuid;
    }

    /** The account's id, as {@link #getAccountId()}. */
    public String getId() {
        return accountId;
    }

    /** The account key, as {@link #getAccountId()}. */
    public String getAccountKey() {
        return accountId;
    }

    public void setAccountKey(String accountKey) {
        this.accountId = accountKey;
    }

    /** The portrait's URL, as {@link #getAvatar()}. */
    public String getPortrait() {
        return avatar;
    }

    /** The sex, as {@link #getGender()}. */
    public int getSex() {
        return gender;
    }

    /** The session token the server issued with this answer (log-in and sync). */
    public String getToken() {
        return token;
    }

    /** The floor of the current apartment (the elevator is called to it). */
    public String getFloor() {
        return floor;
    }
}
