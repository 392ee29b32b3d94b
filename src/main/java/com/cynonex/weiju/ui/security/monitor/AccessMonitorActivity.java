package com.cynonex.weiju.ui.security.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.activity.BaseActivity;

/**
 * 门口监控界面<br />
 * Host of the monitor list, AccessMonitorFragment (the one fragment the callers name in the
 * "com.cynonex.weiju.fragment" extra), with the intent's extras as its arguments.
 */
public class AccessMonitorActivity extends BaseActivity {
    public static final String TAG = AccessMonitorActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.security_monitor_title);

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(AccessMonitorFragment.TAG) == null) {
            Bundle args = getIntent().getExtras();
            Fragment fragment = Fragment.instantiate(this, AccessMonitorFragment.class.getName(),
                    args == null ? new Bundle() : args);
            fm.beginTransaction().add(R.id.emptyContainer, fragment, AccessMonitorFragment.TAG).commit();
        }
    }
}
