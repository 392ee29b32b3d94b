// Stand-in for the achartengine charting library (a renderer, not served): how a series or slice
// is painted. Members keep the single-letter names the app calls.
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * The colour of one series or slice.
 */
public class SimpleSeriesRenderer {
    private int color = Color.BLUE;

    /** Sets the colour. */
    public void a(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
