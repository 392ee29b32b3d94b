// Stand-in for the achartengine charting library (a renderer, not served): one series of points.
// Members keep the single-letter names the app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points (x, y) of one line or bar series, in the order added.
 */
public class XYSeries {
    private final String title;
    private final int scaleNumber;
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[] { x, y });
    }

    /** Clears the points. */
    public synchronized void c() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int i) {
        return points.get(i)[0];
    }

    public synchronized double getY(int i) {
        return points.get(i)[1];
    }
}
