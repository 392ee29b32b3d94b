/*
 * Holds one bill as read from JSON: its id and labels, dates in Unix seconds, money fields as
 * doubles and a list of per-fee lines.
 */
package com.cynonex.weiju.net.response.bill;

import java.util.List;

/**
 * One bill of a {@link BillListResponse}: its period, dates (Unix seconds), sums and fees.
 */
public class BillItem {

    private long id;
    private String title;
    private String period;
    /**
     * Unix seconds, so multiply by 1000 before comparing with System.currentTimeMillis or building
     * a java.util.Date.
     */
    private long deadline;
    private long createTime;
    /**
     * Money is kept as double, so sums such as 0.1 + 0.2 do not come out exact; round before
     * comparing or showing.
     */
    private double amount;
    private double paidAmount;
    private double owedAmount;
    private double penalty;
    private double discount;
    private double deposit;
    private double balance;
    private double payable;
    /**
     * Stays null when the answer has no fees field, because nothing here sets a default.
     */
    private List<FeeItem> fees;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPeriod() {
        return period;
    }

    public long getDeadline() {
        return deadline;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getAmount() {
        return amount;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public double getOwedAmount() {
        return owedAmount;
    }

    public double getPenalty() {
        return penalty;
    }

    public double getDiscount() {
        return discount;
    }

    public double getDeposit() {
        return deposit;
    }

    public double getBalance() {
        return balance;
    }

    public double getPayable() {
        return payable;
    }

    public List<FeeItem> getFees() {
        return fees;
    }
}
