package com.cynonex.weiju.ui.security;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.activity.ListBaseActivity;
import com.cynonex.weiju.ui.fragment.DataLoaderFragment;
import com.cynonex.weiju.ui.security.alarm.AlarmCountFragment;
import com.cynonex.weiju.ui.security.alarm.AlarmRecordFragment;
import com.cynonex.weiju.ui.security.arrived.ArrivedCountFragment;
import com.cynonex.weiju.ui.security.arrived.ArrivedRecordFragment;
import com.cynonex.weiju.ui.security.call.CallCountFragment;
import com.cynonex.weiju.ui.security.call.CallRecordFragment;

/**
 * 记录界面<br />
 * Host of one kind of records, chosen by the "com.cynonex.weiju.fragment" extra: calls
 * (CallRecordFragment.TAG, also when absent), alarms (AlarmRecordFragment.TAG) or visitors
 * (ArrivedRecordFragment.TAG). The month chart (its RecordCountFragment) sits above the list; each
 * time the chart shows a month, updateDataList hands that month's records to the list. The read
 * button marks the month read. New records reload the chart, which starts again at the current
 * month.
 */
public class RecordActivity extends ListBaseActivity implements DataLoaderFragment.DataLoaderHost {
    public static final String TAG = RecordActivity.class.getCanonicalName();

    String mFragmentTag;
    RecordCountFragment mCountFragment;
    DataLoaderFragment mListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentTag = getIntent().getStringExtra("com.cynonex.weiju.fragment");
        if (AlarmRecordFragment.TAG.equals(mFragmentTag)) {
            setTitle(R.string.security_alarm_title);
        } else if (ArrivedRecordFragment.TAG.equals(mFragmentTag)) {
            setTitle(R.string.security_arrived_title);
        } else {
            mFragmentTag = CallRecordFragment.TAG;
            setTitle(R.string.security_call_title);
        }
        initOperationView();

        // Fragments restored with the activity are found by their tags and kept.
        FragmentManager fm = getSupportFragmentManager();
        mCountFragment = (RecordCountFragment) fm.findFragmentByTag(RecordCountFragment.TAG);
        mListFragment = (DataLoaderFragment) fm.findFragmentByTag(mFragmentTag);
        FragmentTransaction ft = fm.beginTransaction();
        if (mCountFragment == null) {
            mCountFragment = createCountFragment();
            ft.add(R.id.recordCountContainer, mCountFragment, RecordCountFragment.TAG);
        }
        if (mListFragment == null) {
            mListFragment = createListFragment();
            ft.add(R.id.emptyContainer, mListFragment, mFragmentTag);
        }
        ft.commit();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_record;
    }

    private RecordCountFragment createCountFragment() {
        if (AlarmRecordFragment.TAG.equals(mFragmentTag)) {
            return new AlarmCountFragment();
        } else if (ArrivedRecordFragment.TAG.equals(mFragmentTag)) {
            return new ArrivedCountFragment();
        }
        return new CallCountFragment();
    }

    private DataLoaderFragment createListFragment() {
        if (AlarmRecordFragment.TAG.equals(mFragmentTag)) {
            return new AlarmRecordFragment();
        } else if (ArrivedRecordFragment.TAG.equals(mFragmentTag)) {
            return new ArrivedRecordFragment();
        }
        return new CallRecordFragment();
    }

    /**
     * Called by the chart each time it shows a month: hands that month's records (CallStats,
     * AlarmChartData or DailyStats, null when the month did not load) to the list.
     */
    public void updateDataList() {
        if (mListFragment != null) {
            mListFragment.updateDataList(getCurrentMonthDatas());
        }
    }

    private Object getCurrentMonthDatas() {
        if (mCountFragment instanceof CallCountFragment) {
            return ((CallCountFragment) mCountFragment).getCurrentMonthDatas();
        } else if (mCountFragment instanceof AlarmCountFragment) {
            return ((AlarmCountFragment) mCountFragment).getCurrentMonthDatas();
        } else if (mCountFragment instanceof ArrivedCountFragment) {
            return ((ArrivedCountFragment) mCountFragment).getCurrentMonthDatas();
        }
        return null;
    }

    @Override
    protected boolean isRead() {
        return true;
    }

    /**
     * 标记本月记录已读
     */
    @Override
    protected void onRead() {
        if (mCountFragment instanceof CallCountFragment) {
            ((CallCountFragment) mCountFragment).updateSelectedReadDatas();
        } else if (mCountFragment instanceof AlarmCountFragment) {
            ((AlarmCountFragment) mCountFragment).updateSelectedReadDatas();
        } else if (mCountFragment instanceof ArrivedCountFragment) {
            ((ArrivedCountFragment) mCountFragment).updateSelectedReadDatas();
        }
    }

    /**
     * New records arrived (the list's broadcast). The chart keeps every month it has loaded, so a
     * new chart takes its place: it loads the current month afresh and then hands it to the list.
     */
    @Override
    public void createNewDataLoader(DataLoaderFragment fragment, Bundle args) {
        mCountFragment = createCountFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.recordCountContainer, mCountFragment, RecordCountFragment.TAG)
                .commitAllowingStateLoss();
    }
}
