package com.cynonex.weiju.net.response.device;

import java.util.List;

/**
 * The users bound to this account's door devices.
 */
public class ApartmentListResponse {

    private List<UserItem> users;

    public List<UserItem> getUsers() {
        return users;
    }
}
