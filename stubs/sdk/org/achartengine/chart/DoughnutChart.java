// Stand-in for the achartengine charting library (a renderer, not served): a doughnut chart drawn
// as plain coloured ring arcs, one ring per category.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Each category is a ring, its values slices in the colours of the series renderers, in order,
 * starting at the top.
 */
public class DoughnutChart extends AbstractChart {
    private final MultipleCategorySeries series;
    private final DefaultRenderer renderer;

    public DoughnutChart(MultipleCategorySeries series, DefaultRenderer renderer) {
        this.series = series;
        this.renderer = renderer;
    }

    /**
     * Only the coloured ring arcs are painted in this stub; achartengine's doughnut also draws
     * slice labels, category titles and a legend.
     */
    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        DefaultRenderer r = renderer;
        paint.setAntiAlias(r.isAntialiasing());
        if (r.getBackgroundColor() != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        int count = r.getSeriesRendererCount();
        int rings = series.getCategoriesCount();
        float radius = Math.min(width, height) / 2f - r.getMargin();
        if (count == 0 || rings == 0 || radius <= 0) {
            return;
        }
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        float thickness = radius * Math.max(0.01f, Math.min(1f, r.getRingWidth())) / rings;
        float gap = 360f * r.getSliceGap();
        float direction = r.isClockwise() ? 1 : -1;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        for (int k = 0; k < rings; k++) {
            double[] values = series.getValues(k);
            double total = 0;
            for (double v : values) {
                total += Math.max(0, v);
            }
            if (total <= 0) {
                continue;
            }
            float ringRadius = radius - thickness * (k + 0.5f);
            RectF oval = new RectF(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
            float start = -90;
            for (int i = 0; i < values.length; i++) {
                float sweep = (float) (360 * Math.max(0, values[i]) / total);
                if (sweep - gap > 0) {
                    paint.setColor(r.getSeriesRendererAt(i % count).getColor());
                    canvas.drawArc(oval, start + direction * gap / 2, direction * (sweep - gap), false, paint);
                }
                start += direction * sweep;
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
