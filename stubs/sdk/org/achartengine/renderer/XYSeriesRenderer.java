// Stand-in for the achartengine charting library (a renderer, not served): how an XY series is
// painted. Members keep the single-letter names the app calls.
package org.achartengine.renderer;

/**
 * Colour and line width of a line or bar series.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private float lineWidth = 1f;

    /** Sets the line width in pixels. */
    public void b(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
