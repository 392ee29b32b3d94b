package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * One fee of a bill, as stored in the "bill_fee_record" table under the id of its BillRecord.
 */
public class BillFeeRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private long billId;
    private String name;
    private double amount;

    public BillFeeRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
