/*
 * Holds one bound user's ids, name, address, phone, avatar and role, read-only; with no setters or
 * constructor, fields stay 0 or null unless set by reflection.
 */
package com.cynonex.weiju.net.response.device;

/**
 * One user bound to a door device.
 */
public class UserItem {

    private long id;
    /**
     * Text, unlike the numeric id, so compare device ids with equals rather than ==.
     */
    private String deviceId;
    private String name;
    private String address;
    private String phone;
    private String avatar;
    private int role;

    public long getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getRole() {
        return role;
    }
}
