// Stand-in for the achartengine charting library (a renderer, not served): an XY chart whose series
// are drawn as lines ("Line", "Cubic") or bars ("Bar"), with plain axes, grid and labels.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series of the dataset with the type its definition names.
 */
public class CombinedXYChart extends AbstractChart {

    /** A chart type ("Line", "Cubic", "Bar") and the indexes of the series drawn with it. */
    public static class XYCombinedChartDef {
        private final String type;
        private final int[] seriesIndex;

        public XYCombinedChartDef(String type, int... seriesIndex) {
            this.type = type;
            this.seriesIndex = seriesIndex.clone();
        }
    }

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final XYCombinedChartDef[] defs;

    public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, XYCombinedChartDef[] defs) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.defs = defs.clone();
    }

    /**
     * This stub paints only the background, grid, axes, axis labels and series; achartengine also
     * draws a legend, which its renderer shows by default.
     */
    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        XYMultipleSeriesRenderer r = renderer;
        paint.setAntiAlias(r.isAntialiasing());
        if (r.getBackgroundColor() != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        float ts = r.getLabelsTextSize();
        float m = r.getMargin();
        float left = x + m + (r.isShowLabels() ? ts * 2.5f : 4);
        float right = x + width - m - ts / 2;
        float top = y + m + ts / 2;
        float bottom = y + height - m - (r.isShowLabels() ? ts * 1.6f : 4);
        // Axis ranges come only from the renderer here (0 to 10 unless set, and a max not above
        // the min is widened to min + 1), whereas achartengine fits unset ranges to the data.
        double x0 = r.getXAxisMin();
        double x1 = r.getXAxisMax() > x0 ? r.getXAxisMax() : x0 + 1;
        double y0 = r.getYAxisMin();
        double y1 = r.getYAxisMax() > y0 ? r.getYAxisMax() : y0 + 1;
        float sx = (float) ((right - left) / (x1 - x0));
        float sy = (float) ((bottom - top) / (y1 - y0));

        paint.setStrokeWidth(1);
        paint.setTextSize(ts);
        paint.setColor(r.getLabelsColor());
        int xSteps = Math.max(1, r.getXLabels());
        for (int i = 0; i <= xSteps; i++) {
            float px = left + (right - left) * i / xSteps;
            if (r.isShowGrid()) {
                canvas.drawLine(px, top, px, bottom, paint);
            }
            if (r.isShowLabels()) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label(x0 + (x1 - x0) * i / xSteps), px, bottom + ts * 1.2f, paint);
            }
        }
        // The y axis always gets four equal steps here, while achartengine takes the count from
        // the renderer's y-label setting.
        for (int i = 0; i <= 4; i++) {
            float py = bottom - (bottom - top) * i / 4;
            if (r.isShowGrid()) {
                canvas.drawLine(left, py, right, py, paint);
            }
            if (r.isShowLabels()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label(y0 + (y1 - y0) * i / 4), left - ts / 3, py + ts / 3, paint);
            }
        }
        if (r.isShowAxes()) {
            paint.setStrokeWidth(2);
            canvas.drawLine(left, top, left, bottom, paint);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }

        canvas.save();
        canvas.clipRect(left, top - 1, right + 1, bottom);
        for (XYCombinedChartDef def : defs) {
            for (int index : def.seriesIndex) {
                if (index >= dataset.getSeriesCount() || index >= r.getSeriesRendererCount()) {
                    continue;
                }
                XYSeries series = dataset.getSeriesAt(index);
                SimpleSeriesRenderer sr = r.getSeriesRendererAt(index);
                paint.setColor(sr.getColor());
                if ("Bar".equals(def.type)) {
                    paint.setStyle(Paint.Style.FILL);
                    float half = (float) (sx / (1 + r.getBarSpacing()) / 2);
                    for (int i = 0; i < series.getItemCount(); i++) {
                        float px = left + (float) (series.getX(i) - x0) * sx;
                        float py = bottom - (float) (series.getY(i) - y0) * sy;
                        canvas.drawRect(px - half, Math.min(py, bottom), px + half, bottom, paint);
                    }
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(sr instanceof XYSeriesRenderer ? ((XYSeriesRenderer) sr).getLineWidth() : 1);
                    canvas.drawPath(path(series, "Cubic".equals(def.type), left, bottom, x0, y0, sx, sy), paint);
                }
            }
        }
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
    }

    /** The series as a polyline, or smoothed through the points' midpoints for "Cubic". */
    private static Path path(XYSeries s, boolean cubic, float left, float bottom, double x0, double y0, float sx, float sy) {
        Path p = new Path();
        float px = 0;
        float py = 0;
        for (int i = 0; i < s.getItemCount(); i++) {
            float nx = left + (float) (s.getX(i) - x0) * sx;
            float ny = bottom - (float) (s.getY(i) - y0) * sy;
            if (i == 0) {
                p.moveTo(nx, ny);
            } else if (cubic) {
                float mx = (px + nx) / 2;
                p.cubicTo(mx, py, mx, ny, nx, ny);
            } else {
                p.lineTo(nx, ny);
            }
            px = nx;
            py = ny;
        }
        return p;
    }

    private static String label(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
    }
}
