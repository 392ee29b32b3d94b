package com.cynonex.weiju.net.model.repair;

/**
 * A kind of repair the property office takes (plumbing, electricity ...): the id a submit names,
 * and the name the type list shows.
 */
public class RepairType {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
