/*
 * Hosts the property-bill screen: it sets the title from the launching intent and attaches the one
 * bill fragment into the empty container. Resume and pause are reported to the page tracker so the
 * time spent on this screen can be counted.
 */
package com.cynonex.weiju.ui.life.bill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cynonex.weiju.R;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.activity.BaseActivity;

/**
 * 小区物业账单
 *
 */
public class BillActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A caller-supplied title extra takes priority; without the intent or the extra the fixed
        // bill title resource is used.
        if (intent != null && intent.hasExtra("com.cynonex.weiju.title")) {
            setTitle(intent.getStringExtra("com.cynonex.weiju.title"));
        } else {
            setTitle(R.string.life_bill_tille);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Looking the fragment up by tag first means a recreated activity reuses the restored
        // fragment instead of stacking a second one in the container.
        Fragment fragment = fm.findFragmentByTag(BillFragment.TAG);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, BillFragment.class.getName(), null);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.emptyContainer, fragment, BillFragment.TAG);
        }
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().onBillResume(this);
    }

    @Override
    protected void onPause() {
        // The pause is reported before the superclass pause, mirroring onResume, which reports
        // after the superclass resume.
        PageTracker.getInstance().onBillPause(this);
        super.onPause();
    }
}
