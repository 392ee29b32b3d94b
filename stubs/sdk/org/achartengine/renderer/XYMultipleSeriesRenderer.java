// Stand-in for the achartengine charting library (a renderer, not served): settings of an XY
// chart. Members keep the single-letter names the app calls; their meanings are this stand-in's.
package org.achartengine.renderer;

/**
 * Axis ranges, labels, grid and bar spacing of an XY chart, on top of the chart-wide settings.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private double xMin;
    private double xMax = 10;
    private double yMin;
    private double yMax = 10;
    private int xLabels = 5;
    private boolean showAxes = true;
    private boolean showGrid;
    private boolean showLabels = true;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private boolean showLegend = true;
    private float labelsTextSize = 10f;
    private double barSpacing;

    /** Sets the smallest x shown. */
    public void a(double v) {
        xMin = v;
    }

    /** Sets the largest x shown. */
    public void b(double v) {
        xMax = v;
    }

    /** Sets the smallest y shown. */
    public void c(double v) {
        yMin = v;
    }

    /** Sets the largest y shown. */
    public void d(double v) {
        yMax = v;
    }

    /** Sets how many x labels (and vertical grid lines) are drawn. */
    public void v(int count) {
        xLabels = count;
    }

    /** Shows the axes. */
    public void b(boolean show) {
        showAxes = show;
    }

    /** Shows the grid. */
    public void h(boolean show) {
        showGrid = show;
    }

    /** Shows the axis labels. */
    public void c(boolean show) {
        showLabels = show;
    }

    /** Lets the user pan the chart. */
    public void f(boolean enabled) {
        panEnabled = enabled;
    }

    /** Lets the user zoom the chart. */
    public void g(boolean enabled) {
        zoomEnabled = enabled;
    }

    /** Shows the legend. */
    public void d(boolean show) {
        showLegend = show;
    }

    /** Sets the size of label text, in pixels. */
    public void b(float size) {
        labelsTextSize = size;
    }

    /** Sets the space between bars, as a share of a bar's width. */
    public void g(double spacing) {
        barSpacing = spacing;
    }

    public double getXAxisMin() {
        return xMin;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public double getYAxisMax() {
        return yMax;
    }

    public int getXLabels() {
        return xLabels;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public double getBarSpacing() {
        return barSpacing;
    }
}
