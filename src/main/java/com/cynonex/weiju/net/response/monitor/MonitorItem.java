package com.cynonex.weiju.net.response.monitor;

/**
 * One monitor camera: where it is, its SIP number and snapshot, and whether it is online.
 */
public class MonitorItem {

    private int id;
    private String name;
    private String sipNumber;
    private String snapUrl;
    private String community;
    private String location;
    private boolean online;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSipNumber() {
        return sipNumber;
    }

    public String getSnapUrl() {
        return snapUrl;
    }

    public String getCommunity() {
        return community;
    }

    public String getLocation() {
        return location;
    }

    public boolean isOnline() {
        return online;
    }
}
