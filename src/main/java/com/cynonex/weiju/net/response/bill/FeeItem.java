package com.cynonex.weiju.net.response.bill;

/**
 * One fee of a {@link BillItem}.
 */
public class FeeItem {

    private String name;
    private double amount;

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }
}
