package com.cynonex.weiju.api.response.yellowpage;

/**
 * One yellow-page entry: a service's name, phone, address, description, icon URL, category and
 * place in the order.
 */
public class YellowpageItem {
    private long id;
    private String name;
    private String phone;
    private String address;
    private String description;
    private String icon;
    private String category;
    private int sortIndex;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }

    public int getSortIndex() {
        return sortIndex;
    }
}
