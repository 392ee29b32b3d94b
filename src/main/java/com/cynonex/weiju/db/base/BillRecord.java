/*
 * Holds the header values of one bill as plain fields with getters and setters and no logic of its
 * own, so any relation among the amount, paid, owed, penalty, discount, deposit, balance and
 * payable figures is kept by whoever fills the object, not checked here.
 */
package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * A property bill of the apartment, as stored in the "bill_record" table; its fees are
 * BillFeeRecord rows with the same bill id.
 */
public class BillRecord implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException; leave it as is while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so an unset id reads as 0 rather than null, unlike the Long id of
     * BillFeeRecord; an unset id cannot be told apart from a real id of 0.
     */
    private long id;
    private String title;
    private String period;
    private long deadline;
    private long createTime;
    /**
     * All money fields are binary doubles, so sums are not exact (0.1 + 0.2 gives
     * 0.30000000000000004); round or compare with a tolerance when totalling them.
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
     * No status values are defined here; an object built with the no-argument constructor has
     * status 0.
     */
    private int status;

    public BillRecord() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public double getOwedAmount() {
        return owedAmount;
    }

    public void setOwedAmount(double owedAmount) {
        this.owedAmount = owedAmount;
    }

    public double getPenalty() {
        return penalty;
    }

    public void setPenalty(double penalty) {
        this.penalty = penalty;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getPayable() {
        return payable;
    }

    public void setPayable(double payable) {
        this.payable = payable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
