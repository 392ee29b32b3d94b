/*
 * Serializable bean of an apartment with a numeric id, a name, a code and an address, each with a
 * plain getter and setter and no logic of its own.
 */
package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * An apartment the home device can be bound to, as stored in the "apartment_family" table.
 */
public class Apartment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so an apartment never given an id reads 0.
     */
    private long id;
    private String name;
    private String code;
    private String address;

    public Apartment() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
