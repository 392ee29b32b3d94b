/*
 * Plain mutable holder for a user's id, name, session token and avatar URL, read and written
 * through matching getter and setter pairs.
 */
package com.cynonex.weiju;

public class AccountInfo {
    private String userId;

    private String userName;

    /**
     * Null until setSessionToken is called; the setter stores any value, including null or empty,
     * with no checks.
     */
    private String sessionToken;

    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

}
