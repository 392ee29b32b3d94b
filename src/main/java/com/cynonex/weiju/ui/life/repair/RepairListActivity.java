/*
 * Hosts two tabbed pages of repair orders, submitted and done, plus a toolbar button that opens
 * the submit form. onCreate takes the title from the launching intent or falls back to a default
 * string, then builds the pager. initData uses mTabStrip and mViewPager, so initView must have run
 * before it. The pager adapter pairs each fragment with a title by position, and onClick routes
 * the toolbar button by its integer tag.
 */
package com.cynonex.weiju.ui.life.repair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.ui.widget.PagerSlidingTabStrip;
import com.cynonex.weiju.utils.AppConfig;

import java.util.ArrayList;

public class RepairListActivity extends BaseActivity {
    private PagerSlidingTabStrip mTabStrip;

    private ViewPager mViewPager;
    private RepaiPagerAdapter mViewAdapter;
    private ArrayList<Fragment> mFragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A caller can override the title by passing this string extra; without it, the repair
        // title resource is used.
        if (intent != null && intent.hasExtra("com.cynonex.weiju.title")) {
            String title = intent.getStringExtra("com.cynonex.weiju.title");
            setTitle(title);
        }
        else {
            setTitle(R.string.life_repair_title);
        }
        initData();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_repair_list;
    }

    @Override
    protected void initView() {
        super.initView();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        // The dimension is converted to pixels before it is handed to the tab strip.
        int repairTabSize = getResources().getDimensionPixelSize(R.dimen.life_repair_tabstrip_text);
        mTabStrip.setTextSize(repairTabSize);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        addViewAdd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume the tracker is registered and then started; onPause mirrors this by stopping
        // and then unregistering, both before super.onPause.
        PageTracker.getInstance().register(this);
        PageTracker.getInstance().start();
    }

    @Override
    protected void onPause() {
        PageTracker.getInstance().stop();
        PageTracker.getInstance().unregister(this);
        super.onPause();
    }

    private void initData() {
        mFragmentList = new ArrayList<Fragment>();
        Fragment fragmentSubmit = RepairListSubmitFragment.newInstance();
        Fragment fragmentDone = RepairListDoneFragment.newInstance();
        // The order matters: index 0 is the submitted page and index 1 is the done page, matching
        // the TITLES array in the adapter.
        mFragmentList.add(fragmentSubmit);
        mFragmentList.add(fragmentDone);
        mViewAdapter = new RepaiPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mViewAdapter);
        // The tab strip reads its tabs from the pager, so it is bound only after the adapter is
        // set.
        mTabStrip.setViewPager(mViewPager);
    }

    public class RepaiPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragmentList;
        /**
         * getPageTitle indexes this array by position, so it needs one entry per fragment; a third
         * fragment would throw ArrayIndexOutOfBoundsException.
         */
        private final int[] TITLES = {R.string.life_repair_listitem_submit,
                R.string.life_repair_listitem_done};

        public RepaiPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            this.mFragmentList = fragmentList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(TITLES[position]);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The view's tag holds the id that was passed to addViewButton; 258 is the add button
        // created in addViewAdd.
        int tag = (Integer) v.getTag();
        switch (tag) {
            case 258:
                startSubmitActivity();
                break;
        }
    }

    protected ImageView addViewAdd() {
        // Tag 258 is the value onClick matches, and this activity receives the click.
        return addViewButton(258, R.drawable.ic_repair_add, this);
    }

    private void startSubmitActivity() {
        Intent intent = new Intent(this, RepairActivity.class);
        // The extra tells RepairActivity which fragment to show, here the submit form.
        intent.putExtra("com.cynonex.weiju.repair.tag", RepairSubmitFragment.TAG);
        startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }
}
