/*
 * Shows one tab per ViewPager page and an indicator line that tracks the pager's scroll.
 * setViewPager builds a centred TextView child per adapter page and installs a page-change
 * listener. Scroll callbacks store the page and fraction in mCurrentPosition and mCurrentOffset,
 * which onDraw reads to place the line. Selection callbacks mark the matching child as selected.
 * The pager's adapter must be set before setViewPager is called, and that call takes over the
 * pager's page-change listener.
 */
package com.cynonex.weiju.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;

/**
 * Tab row over a ViewPager: one equal-width tab per page titled by the adapter's getPageTitle, and
 * an indicator line under the current tab that follows the pager while it scrolls. Tapping a tab
 * turns the pager to it.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private ViewPager mPager;
    private int mCurrentPosition;
    /**
     * Fraction, from 0 to 1, that the pager has scrolled from mCurrentPosition towards the next
     * page.
     */
    private float mCurrentOffset;
    private int mTextSize;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // ViewGroups skip onDraw by default, and onDraw is where the indicator is drawn.
        setWillNotDraw(false);
        mTextSize = getResources().getDimensionPixelSize(R.dimen.widget_text_normal);
        mIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.widget_tab_strip_indicator);
        mIndicatorPaint.setColor(getResources().getColor(R.color.widget_tab_selected));
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_tab_bg);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height other than EXACTLY, such as wrap_content, becomes the fixed strip height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getResources().getDimensionPixelSize(R.dimen.widget_tab_strip_height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Text size of the tab titles, in pixels.
     */
    public void setTextSize(int px) {
        // Kept so tabs built by a later setViewPager get the same size; the cast below holds
        // because setViewPager adds only TextViews.
        mTextSize = px;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /**
     * Builds the tabs from the pager's adapter (which must be set first) and follows its pages.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Calling setViewPager again rebuilds the tabs instead of appending to them.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(getResources().getColorStateList(R.color.widget_tab_text));
            // Each listener captures its own index, so a tap turns the pager to that tab's page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives equal shares, e.g. three tabs in 360 px are 120 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge and positionOffset is how far the next
                // page has come in; the tab under the line is only marked when onPageSelected
                // fires.
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener reports only later changes, so the current page is applied once here.
        mCurrentPosition = pager.getCurrentItem();
        mCurrentOffset = 0f;
        selectTab(mCurrentPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs, or a position past the last tab, no line is drawn.
        if (getChildCount() == 0 || mCurrentPosition >= getChildCount()) {
            return;
        }
        // The line slides from the current tab towards the next one as the page scrolls.
        View tab = getChildAt(mCurrentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (mCurrentOffset > 0f && mCurrentPosition + 1 < getChildCount()) {
            View next = getChildAt(mCurrentPosition + 1);
            // Interpolates both edges: tab 0 spans 0..120 and tab 1 spans 120..240, so offset 0.25
            // gives a line from 30 to 150.
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // The line runs along the bottom edge and is mIndicatorHeight tall.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
