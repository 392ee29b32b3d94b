/*
 * Read-only holder for one apartment entry: six string fields, each with a getter and no setter,
 * so nothing in this class changes them once they are filled.
 */
package com.cynonex.weiju.api.response.user;

/**
 * One apartment the account belongs to, as UserListRequest lists it.
 */
public class ApartmentItem {
    /**
     * Any field the source leaves out stays null.
     */
    private String apartmentId;
    private String userId;
    private String name;
    private String communityName;
    private String address;
    private String remark;

    public String getApartmentId() {
        return apartmentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }
}
