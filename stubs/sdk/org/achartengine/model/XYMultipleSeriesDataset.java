// Stand-in for the achartengine charting library (a renderer, not served): the series of an XY chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series an XY chart draws; series i is drawn with series renderer i.
 */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    /** Adds a series. */
    public synchronized void a(XYSeries s) {
        series.add(s);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int i) {
        return series.get(i);
    }
}
