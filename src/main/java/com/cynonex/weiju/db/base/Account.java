/*
 * Mutable, serializable bean holding one account's profile, login and contact data. Every field
 * has a plain getter and setter with no checks or conversions, so any value, null included, is
 * stored as given. AccountHelper reads and writes it through AccountDao, matching on the account
 * key or on phoneNumber, wxGuid or qqGuid.
 */
package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * A user account of the app, as stored in the "account" table and, for the signed-in account, in
 * AccountSettings. The account key is the server's id of the account; the row id is local.
 */
public class Account implements Serializable {

    /**
     * Kept at 1; changing it makes previously serialized Account instances fail to read back with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can be null when no local row id is set; AccountHelper.save replaces rows by the
     * unique account key, not by this id.
     */
    private Long rowId;
    private String accountKey;
    private String name;
    private String username;
    private String nickname;
    private String phoneNumber;
    private String password;
    private String portrait;
    /**
     * Primitive, so an account whose sex was never set reads 0, not null.
     */
    private int sex;
    private String email;
    /**
     * Kept as text, in whatever format it was set; nothing here parses or checks it.
     */
    private String birthday;
    private String qrCode;
    private String address;
    private String community;
    private String building;
    private String room;
    private String floor;
    private String token;
    /**
     * AccountHelper.findByWxGuid and findByQqGuid match on these two fields; passing null to them
     * returns null without querying.
     */
    private String wxGuid;
    private String qqGuid;

    /**
     * Leaves every reference field null and sex 0; the setters fill the rest.
     */
    public Account() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getWxGuid() {
        return wxGuid;
    }

    public void setWxGuid(String wxGuid) {
        this.wxGuid = wxGuid;
    }

    public String getQqGuid() {
        return qqGuid;
    }

    public void setQqGuid(String qqGuid) {
        this.qqGuid = qqGuid;
    }
}
