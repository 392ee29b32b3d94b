/*
 * Orders BillEntry objects by ascending record id so that BillLoader can sort its entries; an
 * argument of any other type fails with ClassCastException at the cast.
 */
package com.cynonex.weiju.task;

import java.util.Comparator;

class BillEntryComparator implements Comparator {
    final BillLoader owner;

    BillEntryComparator(BillLoader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public int compare(Object s, Object t) {
        return compareEntries((com.cynonex.weiju.task.BillLoader.BillEntry) s,
                (com.cynonex.weiju.task.BillLoader.BillEntry) t);
    }

    public int compareEntries(
            com.cynonex.weiju.task.BillLoader.BillEntry s,
            com.cynonex.weiju.task.BillLoader.BillEntry t) {
        // Explicit comparisons avoid the overflow that subtracting ids could give; for example ids
        // 5 and 9 give -1, and equal ids give 0.
        if (s.record.getId() > t.record.getId()) {
            return 1;
        } else if (s.record.getId() < t.record.getId()) {
            return -1;
        }

        return 0;
    }
}
