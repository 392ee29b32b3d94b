/*
 * Holds one yellow-pages entry as a plain serializable bean, with a getter and setter for each
 * field and no other logic.
 */
package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * An entry of the community's yellow pages (a service with its phone number), as stored in the
 * "yellowpage" table.
 */
public class Yellowpage implements Serializable {

    /**
     * Fixed so that serialized entries stay readable after recompiling, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String phone;
    private String address;
    private String category;
    private String description;
    private String icon;
    /**
     * sortIndex and status are primitive ints, so an entry that never had them set reads 0 for
     * both.
     */
    private int sortIndex;
    private int status;

    public Yellowpage() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The text getters return the stored value as it is, null included; no "" fallback is applied
     * in this class.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
