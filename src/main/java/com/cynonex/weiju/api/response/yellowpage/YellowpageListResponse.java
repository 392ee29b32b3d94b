package com.cynonex.weiju.api.response.yellowpage;

import java.util.ArrayList;
import java.util.List;

/**
 * The yellow pages of a community.
 */
public class YellowpageListResponse {
    private List<YellowpageItem> list = new ArrayList<>();

    public List<YellowpageItem> getList() {
        return list;
    }
}
