/*
 * Runs a swipeable guide of three pages, each an image, a title and a description, with a row of
 * dots that marks the current page. onCreate wires the buttons, then initPages inflates every page
 * and adds one dot per page; only after that are the adapter set and dot 0 enabled, since both
 * read what initPages built. onPageSelected keeps currentPage, the enabled dot, the next button's
 * tag and text and the skip button's visibility in step, and onClick acts on whichever tag the
 * button holds. Each creation stores false under the invitation guide key in AccountSettings.
 */
package com.cynonex.weiju.guide;

import android.app.Activity;
import android.graphics.Typeface;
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
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.DensityUtils;
import com.cynonex.weiju.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请函引导页面
 */
public class InvitationGuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    
    private ViewPager viewPager;
    private LinearLayout pointsLayout;
    private Button nextButton;
    private Button skipButton;
    /**
     * Built once in initPages and served by GuidePagerAdapter; its size sets the page count and
     * decides which position counts as the last page.
     */
    private List<View> pageViews;
    
    /**
     * Index of the page on screen; onPageSelected reads it to disable the old dot before moving
     * it, and onClick adds one to it for NEXT.
     */
    private int currentPage = 0;
    
    // 引导图片
    private int[] getGuideImages() {        
        // The length of this array sets how many pages and dots initPages builds; the title and
        // describe arrays are read with the same index, so they need at least as many entries.
        return new int[] { R.drawable.ic_invitation_guide1, 
                           R.drawable.ic_invitation_guide2,
                           R.drawable.ic_invitation_guide3
                          };
    }
    
    // 引导标题
    private int[] getGuideTitles() {
        return new int[] { R.string.invitation_guide_title1,
                           R.string.invitation_guide_title2,
                           R.string.invitation_guide_title3
                          };
    }
    
    // 引导描述
    private int[] getGuideDescribes() {
        return new int[] { R.string.invitation_guide_describe1,
                           R.string.invitation_guide_describe2,
                           R.string.invitation_guide_describe3,
                          };
    }
    
    /**
     * Stored as button tags and read back in onClick. NEXT moves forward one page, while SKIP and
     * START both close the activity.
     */
    private static final int NEXT    = 560;
    private static final int SKIP    = 561;
    private static final int START   = 562;
    
    /**
     * Applied to the header, the buttons and the page texts only when AppConfig.isReleaseChannel()
     * is true; otherwise the layout's own font stays.
     */
    Typeface  typeface     = FontUtils.getTypeface(FontUtils.FONT_DEFAULT);
    private TextView  titleView;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_guide);
        
        titleView = (TextView)findViewById(R.id.titleTextView);
        
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        pointsLayout = (LinearLayout)findViewById(R.id.ll_points);
        nextButton = (Button)findViewById(R.id.middleButton);
        skipButton = (Button)findViewById(R.id.skipButton);
        
        if(AppConfig.isReleaseChannel()) {
            titleView.setTypeface(typeface);  
            nextButton.setTypeface(typeface);
            skipButton.setTypeface(typeface);
        }    
        
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        // Skip always finishes. Next's tag is switched between NEXT and START by onPageSelected.
        skipButton.setTag(SKIP);
        nextButton.setTag(NEXT);
        nextButton.setText(R.string.guide_next);
        
        // Must run before the adapter is set and before the dot is enabled below, because it fills
        // pageViews and adds the dots that getChildAt reads.
        initPages();
        
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(guidePagerAdapter);
        viewPager.setOnPageChangeListener(this);
        
        // onPageSelected has not run for the first page, so its dot is enabled here by hand; the
        // next button already holds NEXT, which fits because page 0 is not the last of three.
        pointsLayout.getChildAt(currentPage).setEnabled(true);
        viewPager.setCurrentItem(0);
        
        // Stores false under this key in AccountSettings each time the activity is created; the
        // key string is used as it stands.
        AccountSettings.put(this, "key.invitation.guide.", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
       
    /**
     * For each index i it inflates one page item, fills its image, title and description from the
     * three arrays, and adds a 10 dp square dot with 5 dp side margins to pointsLayout, so page i
     * and dot child i share an index. Every dot starts disabled; onCreate and onPageSelected then
     * enable only the current page's dot.
     */
    private void initPages() {
        pageViews = new ArrayList<View>();
        
        int[] guideImages = getGuideImages();
        int[] guideTitles = getGuideTitles();
        int[] guideDescribes = getGuideDescribes();
        
        LayoutInflater pageInflater = LayoutInflater.from(this);
        View pageView;
        int pageCount = guideImages.length;
        for (int i = 0; i < pageCount; i++) {
            // Inflated with a null parent so the view is free to be added to the pager later in
            // instantiateItem.
            pageView = pageInflater.inflate(R.layout.invitation_guide_viewpager_item, null);
            ImageView frontImageView = (ImageView)pageView.findViewById(R.id.frontImageView);
            TextView titleTextView = (TextView)pageView.findViewById(R.id.titleTextView);
            TextView describeTextView = (TextView)pageView.findViewById(R.id.describeTextView);
            
            frontImageView.setImageResource(guideImages[i]);
            titleTextView.setText(guideTitles[i]);
            describeTextView.setText(guideDescribes[i]);
            if(AppConfig.isReleaseChannel()) {
                titleTextView.setTypeface(typeface);  
                describeTextView.setTypeface(typeface);
            }
            
            pageViews.add(pageView);
            
            View pointView = new View(this);
            pointView.setBackgroundDrawable(getResources().getDrawable(R.drawable.invitation_point_background));
            LinearLayout.LayoutParams bparams = new LinearLayout.LayoutParams(DensityUtils.dp2px(10), 
                    DensityUtils.dp2px(10));
            bparams.leftMargin = DensityUtils.dp2px(5);
            bparams.rightMargin = DensityUtils.dp2px(5);
            pointView.setLayoutParams(bparams);   
            pointView.setEnabled(false);
            pointsLayout.addView(pointView);
        }
    }
    
    @Override
    public void onClick(View v) {
        // The cast expects an Integer tag on every view that uses this listener; both buttons get
        // theirs in onCreate.
        switch ((Integer) v.getTag()) {
            case NEXT:
                // On the last page the tag is START, so this never moves past the final page.
                viewPager.setCurrentItem(currentPage + 1, true);
                break;
            case SKIP:
            case START:
                finish();
                break;
        }
    }
    
    /**
     * Serves the prebuilt views from pageViews rather than inflating per position: instantiateItem
     * adds the view for a position and returns that same view as the key, so isViewFromObject can
     * compare by identity, and destroyItem only detaches it, leaving it in the list for reuse.
     */
    class GuidePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
        
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onPageSelected(int position) {
        // Disables the dot of the page being left before enabling the new one, so one dot stays
        // on; if position equals currentPage both calls hit the same dot and it ends enabled.
        pointsLayout.getChildAt(currentPage).setEnabled(false); 
        pointsLayout.getChildAt(position).setEnabled(true);

        currentPage = position;
        
        // On the last page (index 2 with three pages) the next button becomes START with the start
        // text and skip is hidden; any other page restores NEXT, the next text and the skip
        // button.
        if (position == pageViews.size() - 1) {
            nextButton.setTag(START);
            nextButton.setText(R.string.guide_start);
            skipButton.setVisibility(View.GONE);
        } else {
            nextButton.setTag(NEXT);
            nextButton.setText(R.string.guide_next);
            skipButton.setVisibility(View.VISIBLE);
        }           
    }

    /**
     * Scroll callbacks are left empty; only page selection drives the dots and buttons.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
        
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        
    }
}
