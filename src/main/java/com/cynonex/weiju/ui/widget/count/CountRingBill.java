/*
 * Works like CountRingAlarm, but shows an amount with one decimal digit, can be inflated from XML,
 * and takes a drawBroken flag that chooses an animated or a static ring. With drawBroken true, the
 * extra slice holds the total, capped at 999.99, and the 25-frame animation fills the given
 * slices. With drawBroken false, the extra slice is 0 (or 1 when the total is zero), a running
 * animation is stopped with onFinish, and the centre shows the total at once. The centre text
 * joins a title, a symbol, the whole part of the amount and one decimal digit, each part sized
 * from a dimension resource.
 */
package com.cynonex.weiju.ui.widget.count;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;

import org.achartengine.ChartFactory;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class CountRingBill extends RelativeLayout {
    private Context mContext;

    private DefaultRenderer mRenderer;
    private MultipleCategorySeries mSeries;
    private View mRingView;
    /**
     * Given values plus one last slot, which holds the total only when drawBroken is true.
     */
    private double[] mValues;
    private int[] mColors;

    /**
     * A float, so the fraction of the total is computed in floating point.
     */
    float mAnimTick = 0;
    Handler mHandler = new Handler();

    /**
     * 500 / 25 gives 20 ms between frames.
     */
    public static final int ANIM_TIME = 500;
    public static final int ANIM_COUNT = 25;
    private TextView mToastText;

    /**
     * 动画状态判断
     */
    boolean isAnimPlaying = false;

    /**
     * onStart fires once per run; onFinish fires after the last frame, when a static update stops
     * a run, or at once when there is no data.
     */
    public interface AnimListener {
        void onStart(CountRingBill view);

        void onFinish(CountRingBill view);
    }

    AnimListener mAnimListener = null;

    /**
     * The constructors only store the context; the ring and the text view appear on the first
     * updateDatas, which is why updateToast checks for null.
     */
    public CountRingBill(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public CountRingBill(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public CountRingBill(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * 更新数值
     * @param values
     * @param colors
     * @param drawBroken
     */
    public void updateDatas(double[] values, int[] colors, boolean drawBroken) {
        // If either array is null, both are replaced by empty ones.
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
        // The cap applies to the total slot and the centre text, not to the slices.
        if (total > 999.99) {
            total = 999.99;
        }
        // Static example: {3, 5} gives {3, 5, 0}, so no grey shows; an empty input gives {1}, a
        // whole grey ring.
        if (drawBroken) {
            mValues[mValues.length - 1] = total == 0 ? 1 : total;
        } else {
            mValues[mValues.length - 1] = total == 0 ? 1 : 0;
        }

        mColors = new int[colors.length + 1];
        for (int i = 0; i < colors.length; i++) {
            mColors[i] = colors[i];
        }
        // The grey colour pairs with the total slot only when colors.length equals values.length.
        mColors[mColors.length - 1] = Color.rgb(208, 208, 208);

        // Settings are applied once; later calls reuse the renderer and call c on it before adding
        // new series renderers.
        if (mRenderer == null) {
            mRenderer = new DefaultRenderer();
            mRenderer.a(true);
            mRenderer.b(0);
            mRenderer.j(Color.rgb(208, 208, 208));
            mRenderer.g(0.02f);
            mRenderer.s(true);
            mRenderer.i(0);
            mRenderer.f(0.15f);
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
        // This is the final picture for a static update; with drawBroken true, the first frame
        // replaces it after 20 ms.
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

        if (mToastText == null) {
            mToastText = new TextView(mContext);
            mToastText.setGravity(Gravity.CENTER);
            addView(mToastText, layoutParams);
        }

        // Removes a pending frame so only one runnable advances the tick; a static update also
        // ends the run and reports onFinish.
        if (isAnimPlaying) {
            mHandler.removeCallbacks(mAnimRunnable);
            if (!drawBroken) {
                isAnimPlaying = false;
                mAnimTick = 0;
                if (mAnimListener != null) {
                    mAnimListener.onFinish(this);
                }
            }
        }

        if (drawBroken) {
            updateToast(0);
            // onStart is skipped if a run is still active; with no data, onStart and onFinish fire
            // together.
            if (values.length > 0) {
                if (!isAnimPlaying && mAnimListener != null) {
                    mAnimListener.onStart(this);
                }
                isAnimPlaying = true;
                mAnimTick = 0;
                mHandler.postDelayed(mAnimRunnable, ANIM_TIME / ANIM_COUNT);
            } else {
                if (mAnimListener != null) {
                    if (!isAnimPlaying) {
                        mAnimListener.onStart(this);
                    }
                    mAnimListener.onFinish(this);
                }
                isAnimPlaying = false;
            }
        } else {
            // The static path passes the capped total with its decimals, while animation frames
            // pass whole numbers.
            updateToast(total);
        }
    }

    private Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mAnimTick++;
            if (mAnimTick > ANIM_COUNT) {
                // Frames 1 to 25 are drawn, then the tick is reset here, unlike in CountRingAlarm.
                mAnimTick = 0;
                isAnimPlaying = false;
                if (mAnimListener != null) {
                    mAnimListener.onFinish(CountRingBill.this);
                }
            } else {
                updateViews();
                mHandler.postDelayed(this, ANIM_TIME / ANIM_COUNT);
            }
        };
    };

    /**
     * No clamp is needed, because the runnable stops before the tick passes 25. Example: {2, 10.5,
     * 12.5} at tick 5 gives value 2.5, which makes slice 0 equal 2, slice 1 equal 0.5 and the
     * total slot 10.
     */
    final void updateViews() {
        if (mValues != null) {
            final double total = mValues[mValues.length - 1];
            final double value = mAnimTick * total / ANIM_COUNT;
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
            // The int cast makes animated frames show ".0": 12.5 * 13 / 25 = 6.5 becomes 6, so the
            // ring shows "6." and "0".
            updateToast((int) (mAnimTick * total / ANIM_COUNT));
        }
    }

    private void updateToast(double value) {
        // 这里mToastText可能为空
        if (mToastText != null) {
            // Read from string resources on every call, so a change of locale shows up on the next
            // update.
            final String title = mContext.getString(R.string.life_bill_ring_title);
            final String sym = mContext.getString(R.string.life_bill_ring_sym);
            // Taken to the cent first, so 2.3 stored as 2.2999... shows as 2.3; the decimal digit is
            // then truncated, not rounded: 12.38 shows as "12." and "3".
            final long cents = Math.round(value * 100);
            final String value1 = String.valueOf(cents / 100) + ".";
            final String value2 = String.valueOf(cents / 10 % 10);

            // Each span below starts at the total length of the parts before it, so the four spans
            // cover title, sym, value1 and value2 without overlap.
            final String text = title + sym + value1 + value2;
            final SpannableStringBuilder style = new SpannableStringBuilder(text);
            ForegroundColorSpan titleSpan = new ForegroundColorSpan(mContext.getResources()
                    .getColor(R.color.life_bill_ring_title));
            ForegroundColorSpan symSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.life_bill_ring_value));
            ForegroundColorSpan value1Span = new ForegroundColorSpan(mContext.getResources()
                    .getColor(R.color.life_bill_ring_value));
            ForegroundColorSpan value2Span = new ForegroundColorSpan(mContext.getResources()
                    .getColor(R.color.life_bill_ring_value));

            // getDimension returns pixels, so the size spans pass false and are not scaled again
            // as dip.
            AbsoluteSizeSpan titleSize = new AbsoluteSizeSpan((int) mContext.getResources().getDimension(
                    R.dimen.life_bill_ring_title_text_size), false);
            AbsoluteSizeSpan symSize = new AbsoluteSizeSpan((int) mContext.getResources().getDimension(
                    R.dimen.life_bill_ring_sym_text_size), false);
            AbsoluteSizeSpan value1Size = new AbsoluteSizeSpan((int) mContext.getResources().getDimension(
                    R.dimen.life_bill_ring_value1_text_size), false);
            AbsoluteSizeSpan value2Size = new AbsoluteSizeSpan((int) mContext.getResources().getDimension(
                    R.dimen.life_bill_ring_value2_text_size), false);

            style.setSpan(titleSpan, 0, title.length() + 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(titleSize, 0, title.length() + 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            style.setSpan(symSpan, title.length(), title.length() + sym.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(symSize, title.length(), title.length() + sym.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            style.setSpan(value1Span, title.length() + sym.length(), title.length() + sym.length() + value1.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(value1Size, title.length() + sym.length(), title.length() + sym.length() + value1.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            style.setSpan(value2Span, title.length() + sym.length() + value1.length(), title.length() + sym.length()
                    + value1.length() + value2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(value2Size, title.length() + sym.length() + value1.length(), title.length() + sym.length()
                    + value1.length() + value2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            mToastText.setText(style);
        }
    }
}
