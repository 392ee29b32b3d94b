package com.cynonex.weiju.api.response.user;

import java.util.ArrayList;
import java.util.List;

/**
 * The apartments the account belongs to: how many there are and the apartments.
 */
public class UserListResponse {
    private long totalCount;
    private List<ApartmentItem> list = new ArrayList<>();

    public long getTotalCount() {
        return totalCount;
    }

    public List<ApartmentItem> getList() {
        return list;
    }
}
