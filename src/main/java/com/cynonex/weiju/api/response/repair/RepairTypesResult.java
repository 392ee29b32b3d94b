package com.cynonex.weiju.api.response.repair;

import com.cynonex.weiju.net.model.repair.RepairType;

import java.util.ArrayList;
import java.util.List;

/**
 * The repair types a request can be submitted under.
 */
public class RepairTypesResult {
    private List<RepairType> types = new ArrayList<>();

    public List<RepairType> getTypes() {
        return types;
    }
}
