/*
 * Shows a three-page guide in a ViewPager, reusing the invitation guide layout, with a row of dots
 * beneath that follows the page. onCreate inflates every page and its dot up front and keeps the
 * page views in pageViews, which the adapter adds and removes by position. onPageSelected keeps
 * currentPage, the enabled dot and the next button's tag and text in step. onClick acts only on
 * that tag, so swiping and tapping leave the screen in the same state.
 */
package com.cynonex.weiju.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature guide opened from the settings: swipeable pages on the three home tabs, laid out like
 * InvitationGuideActivity. Next (tag 560) moves on a page; on the last page it becomes start
 * (562) and closes the guide, as skip (561) does on any page.
 */
public class FirstGuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * These are the tag values onClick switches on; the button tags hold them as boxed Integer.
     */
    private static final int NEXT = 560;
    private static final int SKIP = 561;
    private static final int START = 562;

    /**
     * The three arrays are read with the same index, so they must keep the same length;
     * GUIDE_IMAGES sets the page count.
     */
    private static final int[] GUIDE_IMAGES = { R.drawable.ic_monitor_default,
            R.drawable.ic_life_bulletin, R.drawable.ic_discovery_invitation };
    private static final int[] GUIDE_TITLES = { R.string.first_guide_title1,
            R.string.first_guide_title2, R.string.first_guide_title3 };
    private static final int[] GUIDE_DESCRIBES = { R.string.first_guide_describe1,
            R.string.first_guide_describe2, R.string.first_guide_describe3 };

    private ViewPager viewPager;
    private LinearLayout pointsLayout;
    private Button nextButton;
    private Button skipButton;
    private final List<View> pageViews = new ArrayList<View>();

    /**
     * Index of the page shown; onPageSelected uses the old value to turn off the previous dot
     * before storing the new one.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_guide);

        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.first_guide_title);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointsLayout = (LinearLayout) findViewById(R.id.ll_points);
        nextButton = (Button) findViewById(R.id.middleButton);
        skipButton = (Button) findViewById(R.id.skipButton);

        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        skipButton.setTag(SKIP);
        // Set here because ViewPager does not call onPageSelected for the first page, so the
        // starting state, with next and skip both shown, has to be set by hand.
        nextButton.setTag(NEXT);
        nextButton.setText(R.string.guide_next);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < GUIDE_IMAGES.length; i++) {
            View pageView = inflater.inflate(R.layout.invitation_guide_viewpager_item, null);
            ((ImageView) pageView.findViewById(R.id.frontImageView)).setImageResource(GUIDE_IMAGES[i]);
            ((TextView) pageView.findViewById(R.id.titleTextView)).setText(GUIDE_TITLES[i]);
            ((TextView) pageView.findViewById(R.id.describeTextView)).setText(GUIDE_DESCRIBES[i]);
            pageViews.add(pageView);

            // One dot per page; the enabled one marks the current page.
            View pointView = new View(this);
            pointView.setBackgroundResource(R.drawable.invitation_point_background);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(10),
                    DensityUtils.dp2px(10));
            params.leftMargin = DensityUtils.dp2px(5);
            params.rightMargin = DensityUtils.dp2px(5);
            // Only the first dot starts enabled, matching currentPage 0.
            pointView.setEnabled(i == 0);
            pointsLayout.addView(pointView, params);
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page view is created once and reused, so it is added here and removed in
                // destroyItem; the returned view is the key that isViewFromObject compares by
                // identity.
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
        });
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case NEXT:
                // The tag is NEXT only before the last page, so currentPage + 1 is always a valid
                // page here.
                viewPager.setCurrentItem(currentPage + 1, true);
                break;
            case SKIP:
            case START:
                finish();
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Example: moving from page 1 to page 2 disables dot 1 and enables dot 2, turns the button
        // into start with tag START, and hides skip; going back to page 1 restores next and skip.
        pointsLayout.getChildAt(currentPage).setEnabled(false);
        pointsLayout.getChildAt(position).setEnabled(true);
        currentPage = position;

        boolean last = position == pageViews.size() - 1;
        nextButton.setTag(last ? START : NEXT);
        nextButton.setText(last ? R.string.guide_start : R.string.guide_next);
        skipButton.setVisibility(last ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
