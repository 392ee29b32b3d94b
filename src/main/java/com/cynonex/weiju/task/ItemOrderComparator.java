/*
 * Comparator that orders ShowWindow items by ascending order value for
 * AccountSyncTask.saveWindowList.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.db.base.ShowWindow;

import java.util.Comparator;

class ItemOrderComparator implements Comparator
{
    final AccountSyncTask outer;

    ItemOrderComparator(AccountSyncTask outer)
    {
        this.outer = outer;
    }

    @Override
    public int compare(Object object, Object other)
    {
        // Raw Comparator, so both arguments are cast, and anything other than a ShowWindow throws
        // ClassCastException.
        return compareOrder((ShowWindow) object, (ShowWindow) other);
    }

    public int compareOrder(ShowWindow object, ShowWindow other)
    {
        // Order 2 against 5 gives -1, 5 against 2 gives 1, and equal orders give 0.
        return object.getOrder() > other.getOrder() ? 1 : object.getOrder() == other.getOrder() ? 0 : -1;
    }
}
