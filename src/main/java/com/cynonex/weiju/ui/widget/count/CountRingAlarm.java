/*
 * Shows a doughnut chart of counts with the animated total in its centre. updateDatas adds one
 * extra slice holding the total, capped at 999, and adds a grey colour for it. It creates the ring
 * view and the centred TextView once, then starts a 25-frame animation. Each frame, mAnimRunnable
 * on mHandler advances mAnimTick and calls updateViews. updateViews hands part of the total to the
 * given slices in order, gives the rest to the extra slice, and counts the centre number up.
 * AnimListener hears onStart and onFinish around each run. isAnimPlaying stops a new update that
 * interrupts a running animation from reporting onStart twice.
 */
package com.cynonex.weiju.ui.widget.count;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;

import org.achartengine.ChartFactory;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * 计次环形图
 */
public class CountRingAlarm extends RelativeLayout {
    private Context mContext;

    private DefaultRenderer mRenderer;
    private MultipleCategorySeries mSeries;
    private View mRingView;
    /**
     * Holds the given values followed by one slot for the total; updateViews reads the total from
     * that last slot.
     */
    private double[] mValues;
    private int[] mColors;

    /**
     * A float, so tick * total / ANIM_COUNT is computed in floating point.
     */
    float mAnimTick = 0;
    Handler mHandler = new Handler();

    /**
     * ANIM_TIME / ANIM_COUNT gives 500 / 25 = 20 ms between frames.
     */
    public static final int ANIM_TIME = 500;
    public static final int ANIM_COUNT = 25;
    private TextView mToastText;

    /**
     * 动画状态判断
     */
    boolean isAnimPlaying = false;

    /**
     * onStart fires once per run; onFinish fires after the last frame, or at once when there is no
     * data.
     */
    public interface AnimListener {
        void onStart(CountRingAlarm view);

        void onFinish(CountRingAlarm view);
    }

    AnimListener mAnimListener = null;

    public static CountRingAlarm buile(Context context) {
        return new CountRingAlarm(context);
    }

    /**
     * Sets the listener before any update, so the first animation can already report to it.
     */
    public static CountRingAlarm buile(Context context, AnimListener listener) {
        CountRingAlarm p = new CountRingAlarm(context);
        p.setAnimListener(listener);
        return p;
    }

    private CountRingAlarm(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setAnimListener(AnimListener listener) {
        mAnimListener = listener;
    }

    /**
     * 更新数值
     * @param values
     * @param colors
     */
    public void updateDatas(double[] values, int[] colors) {
        // If either array is null, both are replaced by empty ones, so the call is treated as
        // having no data.
        if (values == null || colors == null) {
            values = new double[0];
            colors = new int[0];
        }
        mValues = new double[values.length + 1];
        double total = 0;
        for (int i = 0; i < values.length; i++) {
            mValues[i] = values[i];
            total += values[i];
        }

        // Only the total is capped, not the slices: {600, 500} puts 999 in the total slot while
        // the slices add up to 1100.
        if (total > 999) {
            total = 999;
        }
        // A zero total is stored as 1, so {0, 0} gives {0, 0, 1} and the ring shows a whole total
        // slice instead of nothing.
        mValues[mValues.length - 1] = total == 0 ? 1 : total;

        mColors = new int[colors.length + 1];
        for (int i = 0; i < colors.length; i++) {
            mColors[i] = colors[i];
        }
        // Colours pair with slices by index; the grey colour lands on the total slot only when
        // colors.length equals values.length.
        mColors[mColors.length - 1] = Color.rgb(208, 208, 208);

        // Settings are applied only once; later calls reuse the renderer the doughnut view holds
        // and call c on it before adding new series renderers.
        if (mRenderer == null) {
            mRenderer = new DefaultRenderer();
            mRenderer.a(true);
            mRenderer.b(0);
            mRenderer.j(Color.rgb(208, 208, 208));
            mRenderer.f(0.1f);
            mRenderer.s(false);
        } else {
            mRenderer.c();
        }

        LayoutParams layoutParams = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (mSeries == null) {
            mSeries = new MultipleCategorySeries("");
        } else {
            mSeries.clear();
        }
        // The full mValues, total slot included, is shown until the first animation frame replaces
        // it 20 ms later.
        mSeries.add(null, null, mValues);

        for (int color : mColors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.a(color);
            mRenderer.a(r);
        }

        if (mRingView == null) {
            mRingView = ChartFactory.getDoughnutChartView(mContext, mSeries, mRenderer);
            addView(mRingView, layoutParams);
        } else {
            mRingView.invalidate();
        }

        // Added after the ring, so it is drawn on top, filling the same area with its text
        // centred.
        if (mToastText == null) {
            mToastText = new TextView(mContext);
            mToastText.setGravity(Gravity.CENTER);
            addView(mToastText, layoutParams);
        }
        updateToast(0);

        // Removes a pending frame, so two runnables never advance the same tick.
        if (isAnimPlaying) {
            mHandler.removeCallbacks(mAnimRunnable);
        }
        // Animates only when there is data; onStart is skipped if a run is already in progress,
        // because that run already reported it.
        if (values.length > 0) {
            if (!isAnimPlaying && mAnimListener != null) {
                mAnimListener.onStart(this);
            }
            isAnimPlaying = true;
            mAnimTick = 0;
            mHandler.postDelayed(mAnimRunnable, ANIM_TIME / ANIM_COUNT);
        } else {
            // With no data, onStart (if needed) and onFinish fire together, so each onStart still
            // gets a matching onFinish.
            if (mAnimListener != null) {
                if (!isAnimPlaying) {
                    mAnimListener.onStart(this);
                }
                mAnimListener.onFinish(this);
            }
            isAnimPlaying = false;
        }
    }

    private Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mAnimTick++;
            // Frames 1 to 25 are drawn, and the 25th shows the full total; the tick is left at 26
            // and is reset by the next updateDatas.
            if (mAnimTick > ANIM_COUNT) {
                isAnimPlaying = false;
                if (mAnimListener != null) {
                    mAnimListener.onFinish(CountRingAlarm.this);
                }
            } else {
                updateViews();
                mHandler.postDelayed(this, ANIM_TIME / ANIM_COUNT);
            }
        };
    };

    /**
     * Works out value = tick / 25 of the total. It fills slices in order until their running sum
     * reaches value, cuts that slice short and leaves the later slices at 0. Example: {3, 5, 8} at
     * tick 10 gives value 3.2, which makes slice 0 equal 3, slice 1 equal 0.2 and the total slot
     * 4.8.
     */
    final void updateViews() {
        if (mValues != null) {
            float tick = mAnimTick;
            if (tick > ANIM_COUNT) {
                tick = ANIM_COUNT;
            }
            final double total = mValues[mValues.length - 1];
            final double value = tick * total / ANIM_COUNT;
            double[] values = new double[mValues.length];
            double currentValue = 0;
            for (int i = 0; i < mValues.length - 1; i++) {
                currentValue += mValues[i];
                if (currentValue >= value) {
                    values[i] = value - (currentValue - mValues[i]);
                    break;
                } else {
                    values[i] = mValues[i];
                }
            }
            values[mValues.length - 1] = total - value;

            mSeries.clear();
            mSeries.add(null, null, values);
            mRingView.invalidate();
            // Truncated to a whole number: tick 10 with a total of 8 shows 3.
            updateToast((int) (tick * total / ANIM_COUNT));
        }
    }

    /**
     * Shows the number at 58 dip in the darker grey, followed by the string resource at 14 dip in
     * a lighter grey. The size spans are given in dip because their second argument is true. This
     * must only run after updateDatas has created mToastText.
     */
    private void updateToast(int value) {
        final String title = String.valueOf(value);
        final String subTitle = getResources().getString(R.string.security_alarm_count_ring_text);
        final String text = title + subTitle;
        final SpannableStringBuilder style = new SpannableStringBuilder(text);
        int titleColor = Color.rgb(116, 116, 116);
        int subTitleColor = Color.rgb(171, 171, 171);
        ForegroundColorSpan titleSpan = new ForegroundColorSpan(titleColor);
        ForegroundColorSpan subTitleSpan = new ForegroundColorSpan(subTitleColor);
        style.setSpan(titleSpan, 0, title.length() + 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan titleSize = new AbsoluteSizeSpan(58, true);
        style.setSpan(titleSize, 0, title.length() + 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(subTitleSpan, title.length(), title.length() + subTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan subTitleSize = new AbsoluteSizeSpan(14, true);
        style.setSpan(subTitleSize, title.length(), title.length() + subTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mToastText.setText(style);
    }

}
