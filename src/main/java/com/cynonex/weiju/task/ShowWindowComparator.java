/*
 * Orders show windows by ascending numeric ID, for sorting the list that ShowWindowTask builds
 * from a server reply.
 */
package com.cynonex.weiju.task;

import com.cynonex.weiju.db.base.ShowWindow;

import java.util.Comparator;

class ShowWindowComparator implements Comparator<Object> {
	final ShowWindowTask owner;

	ShowWindowComparator(ShowWindowTask task) {
		this.owner = task;
	}
	/**
	 * @see java.util.Comparator#compare(java.lang.Object,
	 *      java.lang.Object)
	 */
	@Override
	public int compare(Object object1, Object object2) {
		// Any element that is not a ShowWindow throws ClassCastException.
		return compareByOrder((ShowWindow) object1, (ShowWindow) object2);
	}

   public int compareByOrder(ShowWindow w1, ShowWindow w2) {
       // IDs 5 and 3 return 1, so 3 sorts first; equal IDs return 0.
       return (w1.getId() > w2.getId() ? 1 : (w1.getId() == w2.getId() ? 0 : -1));
   }
}
