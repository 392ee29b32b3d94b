package com.cynonex.weiju.api.response.user;

/**
 * The account's current apartment as AccountSyncRequest answers it: its ids, names, the account's
 * role in it, the address and whether sharing is enabled (null when the server says nothing).
 */
public class UserItem {
    private String apartmentId;
    private String userId;
    private String apartmentName;
    private String communityName;
    private String communityId;
    private int role;
    private String address;
    private Boolean shareEnabled;
    private String deviceId;

    public String getApartmentId() {
        return apartmentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getCommunityId() {
        return communityId;
    }

    public int getRole() {
        return role;
    }

    public String getAddress() {
        return address;
    }

    public Boolean getShareEnabled() {
        return shareEnabled;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
