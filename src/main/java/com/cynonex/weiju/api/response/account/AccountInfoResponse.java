/*
 * Holds one account record. Each getter returns its field unchanged. No field has an initialiser,
 * so any field the answer does not fill reads as null, or as 0 for gender.
 */
package com.cynonex.weiju.api.response.account;

/**
 * The full record of an account as AccountListRequest answers it.
 */
public class AccountInfoResponse {
    private String id;
    private String name;
    private String phone;
    private String nickname;
    private String avatar;
    private String email;
    /**
     * Gender is a plain int. AccountProfile starts its gender at -1 to mean not given, but an
     * unfilled gender here reads as 0, which cannot be told apart from a real 0.
     */
    private int gender;
    private String birthday;
    private String address;
    private String community;
    private String building;
    private String room;
    private String token;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getCommunity() {
        return community;
    }

    public String getBuilding() {
        return building;
    }

    public String getRoom() {
        return room;
    }

    public String getToken() {
        return token;
    }
}
