/*
 * Holds one apartment's id, name, code and address; with no setters or constructor, each field
 * stays 0 or null unless set by reflection.
 */
package com.cynonex.weiju.net.response.device;

/**
 * One apartment a door device serves.
 */
public class ApartmentItem {

    private long id;
    private String name;
    private String code;
    private String address;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }
}
