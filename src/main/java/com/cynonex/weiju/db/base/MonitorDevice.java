/*
 * Stores one monitor as a serializable bean with two sets of accessors over the same fields, the
 * plain names and the column names of MonitorDeviceDao. The column constructor assigns the text
 * and port fields directly and routes the online and common-use flags through setters that turn
 * null into false; community and viewType have no column and stay null and 0 on a row it builds.
 * Only the SIP number column getter substitutes "" for null; the name, location and snapshot
 * column getters return null as stored.
 */
package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * A door station or camera the apartment can watch, stored in the "monitor_list" table by
 * MonitorDeviceDao; it is dialled through its SIP number.
 */
public class MonitorDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private long monitorId;
    private String name;
    private String location;
    /**
     * Starts as "" but the column constructor or setMonitorIp can replace it with null.
     */
    private String monitorIp = "";
    /**
     * Kept as given with no range check; 0 when unset.
     */
    private int monitorPort;
    private String sipNumber;
    private String snapUrl;
    private boolean online;
    private boolean commonUse;
    private String community;
    private int viewType;

    public MonitorDevice() {
    }

    /** Builds a row as MonitorDeviceDao reads it, with its columns in table order. */
    public MonitorDevice(long monitorId, String monitorName, String monitorLocal, String monitorIp,
            int monitorPort, String monitorSipNum, String monitorSnapUrl, Boolean isOnline,
            Boolean isIncommonUse) {
        this.monitorId = monitorId;
        this.name = monitorName;
        this.location = monitorLocal;
        this.monitorIp = monitorIp;
        this.monitorPort = monitorPort;
        this.sipNumber = monitorSipNum;
        this.snapUrl = monitorSnapUrl;
        // Routed through the setters so a null flag from the row becomes false rather than failing
        // to unbox.
        setIsOnline(isOnline);
        setIsIncommonUse(isIncommonUse);
    }

    // Column accessors of MonitorDeviceDao. Its NOT NULL text columns get "" for a missing value.

    public String getMonitorName() {
        // Same field as getName; there is no conversion between the two names.
        return name;
    }

    public void setMonitorName(String value) {
        name = value;
    }

    public String getMonitorLocal() {
        return location;
    }

    public void setMonitorLocal(String value) {
        location = value;
    }

    public String getMonitorSipNum() {
        // A null SIP number reads as "" here but as null through getSipNumber.
        return sipNumber == null ? "" : sipNumber;
    }

    public void setMonitorSipNum(String value) {
        sipNumber = value;
    }

    public String getMonitorSnapUrl() {
        return snapUrl;
    }

    public void setMonitorSnapUrl(String value) {
        snapUrl = value;
    }

    public Boolean getIsOnline() {
        // Autoboxes the flag, so the result is never null.
        return online;
    }

    public void setIsOnline(Boolean value) {
        // Null and false both store false.
        online = value != null && value;
    }

    public Boolean getIsIncommonUse() {
        return commonUse;
    }

    public void setIsIncommonUse(Boolean value) {
        commonUse = value != null && value;
    }

    public long getMonitorId() {
        // No column-name alias exists for the id; this getter serves both views.
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMonitorIp() {
        return monitorIp;
    }

    public void setMonitorIp(String monitorIp) {
        this.monitorIp = monitorIp;
    }

    public int getMonitorPort() {
        return monitorPort;
    }

    public void setMonitorPort(int monitorPort) {
        this.monitorPort = monitorPort;
    }

    public String getSipNumber() {
        return sipNumber;
    }

    public void setSipNumber(String sipNumber) {
        this.sipNumber = sipNumber;
    }

    public String getSnapUrl() {
        return snapUrl;
    }

    public void setSnapUrl(String snapUrl) {
        this.snapUrl = snapUrl;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isCommonUse() {
        return commonUse;
    }

    public void setCommonUse(boolean commonUse) {
        this.commonUse = commonUse;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
