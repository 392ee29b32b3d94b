// Stand-in for the achartengine charting library (a renderer, not served): a chart that paints
// itself into a rectangle of a canvas.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A chart drawn by a {@link org.achartengine.GraphicalView}.
 */
public abstract class AbstractChart {

    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
