/*
 * Draws each given row of numbers as a smoothed curve, using an achartengine combined XY chart
 * placed inside this RelativeLayout. Instances come only from the static factory. Each updateDatas
 * call rebuilds the series renderers and the dataset from its arguments. It creates the chart view
 * on the first call and only redraws it on later calls. The renderer, dataset and view are created
 * lazily and then reused, so the view keeps drawing from the same objects after every update.
 */
package com.cynonex.weiju.ui.widget.count;

import android.content.Context;
import android.widget.RelativeLayout;

import com.cynonex.weiju.utils.DensityUtils;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 计次曲线图
 */
public class CountCurve extends RelativeLayout {
    private Context mContext;

    private XYMultipleSeriesRenderer mRenderer = null;
    private XYMultipleSeriesDataset mDataset = null;
    private GraphicalView mGraphicalView = null;

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static CountCurve buile(Context context) {
        return new CountCurve(context);
    }

    private CountCurve(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Each row of values becomes one series, and colors adds one series renderer per entry,
     * matched to the series by index; xMaxValue is passed to the renderer through both v and b.
     */
    public void updateDatas(List<double[]> values, int[] colors, int xMaxValue) {
        // Renderer settings are applied only on the first call; later calls keep the object the
        // chart view already holds and call c on it before new series renderers are added.
        if (mRenderer == null) {
            mRenderer = new XYMultipleSeriesRenderer();
            mRenderer.b(true);
            mRenderer.h(true);
            mRenderer.c(true);
            mRenderer.b((float) DensityUtils.dp2px(16));
        } else {
            mRenderer.c();
        }

        mRenderer.v(xMaxValue);
        for (int color : colors) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.a(color);
            r.b(5.0F);
            mRenderer.a(r);
        }

        // The dataset is reused rather than replaced, so the existing GraphicalView picks up the
        // new series when it is invalidated.
        if (mDataset == null) {
            mDataset = new XYMultipleSeriesDataset();
        } else {
            mDataset.clear();
        }

        // Starts at 0, so all-negative input never raises it.
        double max = 0;
        for (double[] value : values) {
            XYSeries series = new XYSeries("", 0);
            for (int i = 0; i < value.length; i++) {
                if (max < value[i]) {
                    max = value[i];
                }
                // Points start at x = 1, so a row {3, 7} gives the points (1,3) and (2,7).
                series.add(i + 1, value[i]);
            }
            mDataset.a(series);
        }

        mRenderer.a(0.0);
        mRenderer.b((double) xMaxValue);
        mRenderer.c(0.0);
        // Falls back to 8 when every value is zero or negative, or when values is empty.
        mRenderer.d(max > 0 ? max : 8);

        // Lists every series index, so one "Cubic" definition covers all series; three rows give
        // {0, 1, 2}.
        int[] lenes = new int[values.size()];
        for (int i = 0; i < lenes.length; i++) {
            lenes[i] = i;
        }
        CombinedXYChart.XYCombinedChartDef[] types = {new CombinedXYChart.XYCombinedChartDef("Cubic", lenes)};
        // The view is added once, filling the layout; after that, an invalidate is enough to
        // redraw it.
        if (mGraphicalView == null) {
            mGraphicalView = ChartFactory.getCombinedXYChartView(mContext, mDataset, mRenderer, types);
            LayoutParams layoutParams = new LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(mGraphicalView, layoutParams);
        } else {
            mGraphicalView.invalidate();
        }
    }

}
