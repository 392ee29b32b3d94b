// Stand-in for the achartengine charting library (a renderer, not served): makes chart views.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.DoughnutChart;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Views over the chart types the app uses; each keeps the dataset and renderer it is given, so
 * refilling them and calling invalidate() redraws the view.
 */
public final class ChartFactory {

    private ChartFactory() {
    }

    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, CombinedXYChart.XYCombinedChartDef[] types) {
        return new GraphicalView(context, new CombinedXYChart(dataset, renderer, types));
    }

    public static GraphicalView getDoughnutChartView(Context context, MultipleCategorySeries series,
            DefaultRenderer renderer) {
        return new GraphicalView(context, new DoughnutChart(series, renderer));
    }
}
