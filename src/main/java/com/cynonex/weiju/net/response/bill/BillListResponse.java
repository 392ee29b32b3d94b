package com.cynonex.weiju.net.response.bill;

import java.util.List;

/**
 * A page of the apartment's bills.
 */
public class BillListResponse {

    private int count;
    private List<BillItem> bills;

    public int getCount() {
        return count;
    }

    public List<BillItem> getBills() {
        return bills;
    }
}
