/*
 * Picks one of three repair screens from the intent's tag extra, gives it a matching title and
 * puts it in the empty container, reusing a fragment already registered under that tag. initView
 * adds an "add" title-bar button only for the list screen. Pressing it (click tag 258) starts a
 * second instance of this same activity carrying the submit tag. PageTracker is told of each
 * resume and pause.
 */
package com.cynonex.weiju.ui.life.repair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.utils.AppConfig;

/**
 * Hosts one repair screen chosen by the "com.cynonex.weiju.repair.tag" extra: detail, submit, or
 * the list for a missing, empty or unrecognised tag.
 */
public class RepairActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("com.cynonex.weiju.title")) {
            setTitle(intent.getStringExtra("com.cynonex.weiju.title"));
        } else {
            setTitle(R.string.life_repair_title);
        }
        String TAG = getIntent().getStringExtra("com.cynonex.weiju.repair.tag");
        if(null == TAG || TAG.isEmpty()) {
            TAG = RepairListSubmitFragment.TAG;
        }
        // The title set above is overridden only for detail and submit, so the list screen keeps
        // the intent's title or the default one.
        String fragmentClass;
        if (RepairDetailFragment.TAG.equals(TAG)) {
            fragmentClass = RepairDetailFragment.class.getName();
            setTitle(R.string.life_repair_title_detail);
        } else if (RepairSubmitFragment.TAG.equals(TAG)) {
            fragmentClass = RepairSubmitFragment.class.getName();
            setTitle(R.string.life_repair_title_add);
        } else {
            fragmentClass = RepairListSubmitFragment.class.getName();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After a state restore the fragment manager has already re-created the fragment under
        // this tag, so it is looked up first to avoid adding a second copy.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentClass, null);
            // A fragment restored with the screen keeps its arguments, and may not be given new ones.
            if (getIntent().hasExtra("com.cynonex.weiju.repair.bundle")) {
                fragment.setArguments(getIntent().getBundleExtra("com.cynonex.weiju.repair.bundle"));
            }
        }

        // A found fragment that is still attached is only shown. Otherwise it is added under TAG
        // so the lookup above finds it next time.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.emptyContainer, fragment, TAG);
        }

        transaction.commit();
    }

    @Override
    protected void initView() {
        super.initView();
        // This repeats the empty-tag default from onCreate; the two must agree, or the add button
        // would appear on a screen other than the list.
        String TAG = getIntent().getStringExtra("com.cynonex.weiju.repair.tag");

        if (null == TAG || TAG.isEmpty()) {
            TAG = RepairListSubmitFragment.TAG;
        }

        if (RepairListSubmitFragment.TAG.equals(TAG)) {
            addViewAdd();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int tag = (Integer) v.getTag();
        switch (tag) {
            // "add" button in the title bar
            case 258:
                startSubmitActivity();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        PageTracker.getInstance().onActivityPause(this);
        super.onPause();
    }

    /**
     * 258 must match the case in onClick, which is how a tap on this button is recognised.
     */
    protected ImageView addViewAdd() {
        return addViewButton(258, R.drawable.ic_repair_add, this);
    }

    private void startSubmitActivity() {
        // The new intent carries only the submit tag and no bundle extra, so the submit fragment
        // starts without arguments.
        Intent startIntent = new Intent();
        startIntent.setClass(this, RepairActivity.class);
        startIntent.putExtra("com.cynonex.weiju.repair.tag", RepairSubmitFragment.TAG);
        startActivity(startIntent);
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }
}
