package com.cynonex.weiju.ui.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the home screen, one per tab fragment, in the order of the list (security, life,
 * discovery).
 */
public class HomepagePagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<HomepageBaseFragment> mFragmentList;

    public HomepagePagerAdapter(FragmentManager fm, ArrayList<HomepageBaseFragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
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
