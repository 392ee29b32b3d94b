/*
 * Shows a bar chart of a fixed 30-point sample, built by initViews from every constructor, so
 * inflating the view from XML or creating it in code both give a chart. The single XYSeries is
 * kept in mSeries, so updateChart can refill it later with a scaled 7-value sample and redraw the
 * same view. mAnimRunnable, once posted on mHandler, calls updateChart every 20 ms while mAnimTick
 * rises from 1 to 24. When the tick reaches 25 it resets the tick to 0 and stops reposting itself.
 */
package com.cynonex.weiju.ui.widget.count;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynonex.weiju.utils.DensityUtils;

import org.achartengine.ChartFactory;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 计次柱状图
 */
public class CountHistogram extends RelativeLayout {
    private Context mContext;
    private View mCharView;
    private XYSeries mSeries;

    public CountHistogram(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initViews();
    }

    public CountHistogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    public CountHistogram(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    /**
     * Builds the renderer with one series renderer, the dataset with one series, and the chart
     * view, in that order, because the chart view needs both objects.
     */
    private void initViews() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.v(30);
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.a(Color.rgb(50, 203, 203));
        r.b(1.0F);
        renderer.a(r);

        renderer.b(true);
        renderer.h(true);
        renderer.c(true);
        renderer.b((float) DensityUtils.dp2px(16));
        renderer.f(false);
        renderer.g(true);
        renderer.d(false);
        renderer.g(0.8);

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        mSeries = new XYSeries("", 0);
        // The x positions 0 to 29 pair with the sample values by index; the loop runs over
        // x.length, so value must have at least 30 entries.
        double[] x = new double[30];
        for (int i = 0; i < x.length; i++) {
            x[i] = i;
        }

        double[] value = new double[] { 2, 5, 8, 5, 2, 4, 4, 8, 0, 1, 10, 4, 8, 7, 8, 11, 9, 3, 1, 7, 1, 8, 7, 3, 2, 7,
                4, 1, 5, 6 };
        int length = x.length;
        // The largest sample, which is 11 for this data, is later passed to the renderer's d.
        double max = 0;
        for (int i = 0; i < length; i++) {
            if (max < value[i]) {
                max = value[i];
            }
            mSeries.add(x[i], value[i]);
        }

        // mSeries is added by reference, so changes made to it later in updateChart show up in the
        // chart without rebuilding the dataset.
        dataset.a(mSeries);
        renderer.a(0.0);
        renderer.b(30.0);
        renderer.c(0.0);
        renderer.d(max);

        // One "Bar" definition covers series index 0, the only series.
        CombinedXYChart.XYCombinedChartDef[] types = {new CombinedXYChart.XYCombinedChartDef("Bar", 0)};
        mCharView = ChartFactory.getCombinedXYChartView(mContext, dataset, renderer, types);
        LayoutParams layoutParams = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mCharView, layoutParams);
    }

    /**
     * Frame counter shared by the runnable and updateChart, which uses it as the numerator of a
     * fraction over 25.
     */
    int mAnimTick = 0;
    Handler mHandler = new Handler();
    private Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mAnimTick++;
            // The last frame drawn uses tick 24, because the tick is reset as soon as it reaches
            // 25.
            if (mAnimTick >= 25) {
                mAnimTick = 0;
            } else {
                updateChart();
                mHandler.postDelayed(this, 20);
            }
        };
    };

    /**
     * Replaces the points of mSeries with 7 sample values scaled by mAnimTick / 25.
     */
    final void updateChart() {
        double[] x = new double[7];
        for (int i = 0; i < x.length; i++) {
            x[i] = i;
        }
        final double[] value = new double[] { 2, 5, 8, 5, 2, 4, 4 };

        mSeries.c();
        int length = x.length;
        for (int i = 0; i < length; i++) {
            // The values are doubles, so the scaling keeps fractions: tick 10 and value 8 give 8 *
            // 10 / 25 = 3.2.
            mSeries.add(x[i], value[i] * mAnimTick / 25);
        }
        // Redraws the view that was built over this same series object.
        mCharView.invalidate();
    }

}
