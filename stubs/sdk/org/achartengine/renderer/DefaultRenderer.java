// Stand-in for the achartengine charting library (a renderer, not served): settings of a whole
// chart. Members keep the single-letter names the app calls; their meanings are this stand-in's.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The series renderers of a chart and its overall look.
 */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private boolean antialiasing = true;
    private int backgroundColor = Color.TRANSPARENT;
    private int labelsColor = Color.LTGRAY;
    private float ringWidth = 0.3f;
    private float sliceGap;
    private int margin;
    private boolean clockwise = true;

    /** Adds a series (or slice) renderer. */
    public synchronized void a(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    /** Removes all series renderers. */
    public synchronized void c() {
        renderers.clear();
    }

    public synchronized int getSeriesRendererCount() {
        return renderers.size();
    }

    public synchronized SimpleSeriesRenderer getSeriesRendererAt(int i) {
        return renderers.get(i);
    }

    /** Antialiased drawing. */
    public void a(boolean enabled) {
        antialiasing = enabled;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    /** Background colour (0 = transparent). */
    public void b(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Colour of axes and labels. */
    public void j(int color) {
        labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    /** Thickness of a doughnut ring, as a share of its radius. */
    public void f(float share) {
        ringWidth = share;
    }

    public float getRingWidth() {
        return ringWidth;
    }

    /** Gap between doughnut slices, as a share of the full circle. */
    public void g(float share) {
        sliceGap = share;
    }

    public float getSliceGap() {
        return sliceGap;
    }

    /** Margin around the chart, in pixels. */
    public void i(int pixels) {
        margin = pixels;
    }

    public int getMargin() {
        return margin;
    }

    /** Doughnut slices follow each other clockwise (true) or counter-clockwise. */
    public void s(boolean enabled) {
        clockwise = enabled;
    }

    public boolean isClockwise() {
        return clockwise;
    }
}
