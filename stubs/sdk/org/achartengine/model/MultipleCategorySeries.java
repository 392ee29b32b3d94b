// Stand-in for the achartengine charting library (a renderer, not served): the values of a doughnut.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories (one ring each) with their slice values and optional slice titles.
 */
public class MultipleCategorySeries {
    private final String title;
    private final List<String> categories = new ArrayList<String>();
    private final List<String[]> titles = new ArrayList<String[]>();
    private final List<double[]> values = new ArrayList<double[]>();

    public MultipleCategorySeries(String title) {
        this.title = title;
    }

    public synchronized void add(String category, String[] sliceTitles, double[] sliceValues) {
        categories.add(category);
        titles.add(sliceTitles);
        values.add(sliceValues == null ? new double[0] : sliceValues.clone());
    }

    public synchronized void clear() {
        categories.clear();
        titles.clear();
        values.clear();
    }

    public synchronized int getCategoriesCount() {
        return values.size();
    }

    public synchronized double[] getValues(int category) {
        return values.get(category).clone();
    }
}
