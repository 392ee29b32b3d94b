package com.cynonex.weiju.ui.security;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.widget.ReboundViewPager;

import java.util.Calendar;

/**
 * Base for monthly count pages: the last page is the current month and each earlier page is one
 * month before.
 */
public abstract class RecordCountFragmentBase extends Fragment {

    private RecordActivity mRecordActivity = null;

    private View mTitleContent;
    private TextView mCountTitle;
    private ImageView mPrivImage;
    private ImageView mNextImage;

    private ProgressBar mProgressBar;

    private RelativeLayout mTopContent;
    private RelativeLayout mCenterContent;
    private RelativeLayout mBottomContent;

    private LinearLayout mUnreadcontent;
    private ImageView mUnreadIc;
    private TextView mUnreadText;

    ReboundViewPager mViewPager;
    private CenterAdapter mPagerAdapter;

    int mCurrentSelectedItem = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a RecordActivity, or this cast throws.
        mRecordActivity = (RecordActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.security_base_count_fragment, container, false);

        mTitleContent = rootView.findViewById(R.id.security_base_count_title_content);
        mTopContent = (RelativeLayout)rootView.findViewById(R.id.security_base_count_content_top);
        mCenterContent = (RelativeLayout)rootView.findViewById(R.id.security_base_count_content_center);
        mBottomContent = (RelativeLayout)rootView.findViewById(R.id.security_base_count_content_bottom);

        mViewPager = (ReboundViewPager)rootView.findViewById(R.id.security_base_count_content_viewpager);

        mCountTitle = (TextView)rootView.findViewById(R.id.security_base_count_title);
        mPrivImage = (ImageView)rootView.findViewById(R.id.security_base_count_prov);
        mNextImage = (ImageView)rootView.findViewById(R.id.security_base_count_next);

        mUnreadcontent = (LinearLayout)rootView.findViewById(R.id.security_base_count_unread_content);
        mUnreadIc = (ImageView)rootView.findViewById(R.id.security_base_count_unread_ic);
        mUnreadText = (TextView)rootView.findViewById(R.id.security_base_count_unread_text);

        mProgressBar = (ProgressBar)rootView.findViewById(R.id.security_base_count_progress);

        mPrivImage.setOnClickListener(mClickListener);
        mNextImage.setOnClickListener(mClickListener);

        // These tags are matched in mClickListener and must stay in sync with its cases.
        mPrivImage.setTag(279);
        mNextImage.setTag(280);

        mPagerAdapter = new CenterAdapter();

        //防止在加载的时候滚动viewpager
        mRecordActivity.setPagerScrollEnable(false);

        // Called only after the views and the adapter exist, because loadDatasFinish() uses them.
        loadDatas();

        return rootView;
    }

    public void loadDatasFinish(){
        mTitleContent.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mTopContent.setBackgroundResource(R.color.white);
        mCenterContent.setBackgroundResource(R.color.white);

        // Top and bottom views are built once, for the last page only, and are not rebuilt on page
        // change.
        mTopContent.addView(getCountTopView(getCount() - 1));
        mBottomContent.addView(getCountBottomItems(getCount() - 1));

        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);

        // Opens on the last page, which is the current month.
        mViewPager.setCurrentItem(getCount() - 1);

        //数据加载完毕,使viewpager可滚动
        mRecordActivity.setPagerScrollEnable(true);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        // No zero padding, so month 3 shows as "Y.3".
        setTitle(String.format("%d.%d", year, month));
    }

    protected void updateCenter(){
        mPagerAdapter.notifyDataSetChanged();
        // Jumps back to the last page after the data changes.
        mViewPager.setCurrentItem(getCount()-1);
    }

    protected void updateBottomCount(int unreadCount){

        // Zero unread shows the prompt with an icon on a clear background. Otherwise the count is
        // shown in white on a colored bar.
        if(unreadCount == 0){
            mUnreadcontent.setVisibility(View.VISIBLE);
            mUnreadcontent.setBackgroundColor(Color.TRANSPARENT);
            mUnreadIc.setVisibility(View.VISIBLE);
            mUnreadText.setText(R.string.security_count_base_bottom_prompt);
            mUnreadText.setTextColor(getResources().getColor(R.color.text_gray));
        }
        else{
            mUnreadcontent.setVisibility(View.VISIBLE);
            mUnreadcontent.setBackgroundColor(getResources().getColor(R.color.security_count_base_bottom_color));
            mUnreadIc.setVisibility(View.GONE);
            mUnreadText.setText(String.format(getString(R.string.security_count_base_bottom_count_prompt),unreadCount));
            mUnreadText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public void hideBottomCount(boolean hidden){
        // Can be called before onCreateView has found the view.
        if(mUnreadcontent != null){
            mUnreadcontent.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }

    }

    protected void loadDatas(){
        /**
         * 获取数据,子类实现，获取数据后，必须调用 {@see loadDatasFinish()}，初始化view显示
         */
    }

    public int getSelectedItem(){
        return mCurrentSelectedItem;
    }

    protected abstract int getCount();
    protected abstract View getCountCenterView(int position);
    protected abstract View getCountTopView(int position);
    protected abstract View getCountBottomItems(int position);

    final void hidePrivButton(boolean hidden){
        mPrivImage.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    final void hideNextButton(boolean hidden){
        mNextImage.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 当子类需要响应pageSelected时重写此方法
     * @param index position
     */
    protected void onPageSelected(int index){

    }

    protected void setTitle(String title){
        mCountTitle.setText(title);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view using this listener must carry an Integer tag, or the cast fails.
            int selectTag = (Integer)v.getTag();
            switch(selectTag){
                case 279:
                    int currentItem = mViewPager.getCurrentItem();
                    if(currentItem > 0){
                        mViewPager.setCurrentItem(currentItem - 1,true);
                    }
                    break;
                case 280:
                    if(mViewPager.getCurrentItem() < getCount() -1){
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1,true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrentSelectedItem = position;
            // mCurrentSelectedItem is set first, so getSelectedItem() already returns the new
            // position inside the hook.
            RecordCountFragmentBase.this.onPageSelected(position);

            // With a single page, both arrows are hidden.
            hidePrivButton(position == 0 || getCount() == 1);
            hideNextButton(position == getCount() - 1 || getCount() == 1);

            //根据viewpager当前的position获取月
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;

            // Months back from the current month. With 12 pages in month 3 of year Y, position 0
            // gives 11, which takes the else branch: year Y-1, month 12 - 8 = 4.
            int monthsBack = getCount() - position - 1;
            if(currentMonth > monthsBack) {
                int year = currentYear;
                int month = currentMonth - monthsBack;
                setTitle(String.format("%d.%d",year,month));
            }
            else{
                // At exactly 12 months past the current month (month 3, 15 back) this gives Y-2
                // and month 12 - 0 = 12. The month stays in 1..12.
                int year = currentYear - ((monthsBack - currentMonth) / 12 + 1);
                int month = 12 - (monthsBack - currentMonth) % 12;
                setTitle(String.format("%d.%d",year,month));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private class CenterAdapter extends PagerAdapter{

        private SparseArray<LinearLayout> mPagerViews = new SparseArray<LinearLayout>();

        @Override
        public int getCount() {
            return RecordCountFragmentBase.this.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The cached page is dropped here, so the next instantiateItem builds it again through
            // getCountCenterView.
            if(mPagerViews.get(position,null) != null) {

                mPagerViews.get(position).removeAllViews();
                ((ViewPager) container).removeView(mPagerViews.get(position));
                mPagerViews.remove(position);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if(mPagerViews.get(position,null) == null) {

                LinearLayout view = new LinearLayout(getActivity());
                view.setOrientation(LinearLayout.VERTICAL);

                //top占4分
                View top = new View(getActivity());
                // Weights 4:3:3 give the center view 30% of the page height.
                top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,4));

                //center占3份
                View center = getCountCenterView(position);
                center.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,3));

                //bottom占3分
                View bottom = new View(getActivity());
                bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,3));

                view.addView(top);
                view.addView(center);
                view.addView(bottom);

                mPagerViews.put(position, view);
            }

            ((ViewPager) container).addView(mPagerViews.get(position),0);

            return mPagerViews.get(position);
        }
    }
}
