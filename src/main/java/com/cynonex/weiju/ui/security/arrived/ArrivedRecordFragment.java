/*
 * Shows one month of visitors from the DailyStats handed to updateDataList. After a short delay,
 * that call replaces the list contents and sets the header's date range and total. Positions, ids
 * and times are all read from the same list. The id helpers skip header, date and placeholder rows
 * and bound both the image viewer's range and the reload started when a visitor push broadcast
 * arrives. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.cynonex.weiju.ui.security.arrived;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.ArrivedRecord;
import com.cynonex.weiju.task.ArrivedListLoader.DailyStats;
import com.cynonex.weiju.ui.fragment.DataLoaderFragment;
import com.cynonex.weiju.ui.image.ImageArrivedActivity;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 到访记录的显示界面<br />
 * Lists the visitors of the month the ArrivedCountFragment shows (RecordActivity hands its
 * DailyStats to updateDataList). A tap on a visitor or its photo opens the photos in
 * ImageArrivedActivity, which marks each one shown read.
 */
public class ArrivedRecordFragment extends DataLoaderFragment implements View.OnClickListener {
    public final static String TAG = ArrivedRecordFragment.class.getCanonicalName();

    ArrivedRecordAdapter mAdapter;
    List<ArrivedRecord> mList;
    private BroadcastReceiver mUIReceiver;

    public boolean isEmpty() {
        // Tolerates a null list, unlike getListSize, which relies on createAdapter having run
        // first.
        return (mList == null || mList.size() <= 0);
    }

    @Override
    protected int getListSize() {
        return mList.size();
    }

    @Override
    protected void createAdapter() {
        mList = new ArrayList<ArrivedRecord>();
        // The fragment itself is the photo listener, so photo taps and row taps both end in
        // showImages.
        mAdapter = new ArrivedRecordAdapter(getActivity(), mList, this);
        setAdapter(mAdapter);
        setEmptyTip(R.drawable.ic_arrived_empty, R.string.arrived_empty_tip);
    }

    @Override
    protected void onDataItemClick(int index) {
        showImages(mList.get(index));
    }

    @Override
    public void onClick(View v) {
        showImages((ArrivedRecord) v.getTag());
    }

    private void showImages(ArrivedRecord entry) {
        if (entry != null) {
            Intent i = new Intent(getActivity(), ImageArrivedActivity.class);
            // The record id is narrowed to int for the cursor. The begin and end ids give the
            // viewer the range of records it can page through.
            i.putExtra("com.cynonex.weiju.cursor", (int) entry.getId());
            i.putExtra("com.cynonex.weiju.begin.id", getFirstID());
            i.putExtra("com.cynonex.weiju.end.id", getLastID());
            startActivity(i);
        }
    }

    @Override
    protected boolean isData(int position) {
        // 7 and 8 are the date and header rows, 3 a placeholder for a page not yet synced.
        if (position >= mList.size()) {
            return false;
        }
        int state = mList.get(position).getSyncState();
        return state != 7 && state != 8 && state != 3;
    }

    @Override
    protected int getCursor(int position) {
        // Positions past the end of the list give cursor 0.
        return position >= mList.size() ? 0 : (int) mList.get(position).getId();
    }

    @Override
    protected int getFirstID() {
        // The list runs from the newest visitor down, so the last entry has the smallest id.
        return mList.size() > 0 ? (int) mList.get(mList.size() - 1).getId() : -1;
    }

    @Override
    protected int getLastID() {
        // Scans from the top for the first real record, skipping rows in states 7, 8 and 3, which
        // is the newest visitor. With no real row it returns Integer.MAX_VALUE.
        for (int i = 0; i < mList.size(); i++) {
            if (isData(i)) {
                return (int) mList.get(i).getId();
            }
        }
        return Integer.MAX_VALUE;
    }

    @Override
    protected long getFirstTime() {
        // Time of the last, oldest entry, or 0 when the list is empty or not yet created.
        return mList != null && mList.size() > 0 ? mList.get(mList.size() - 1).getTime() : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * 用本月数据刷新数据列表
     *
     * @param monthValue 本月的数据 (DailyStats)
     */
    @Override
    public void updateDataList(final Object monthValue) {
        super.updateDataList(monthValue);
        // The update runs 200 ms later on a Handler for the calling thread. getActivity is checked
        // again because the fragment may have been detached in the meantime.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    loadDataFinished();
                    mList.clear();
                    DailyStats listData = (DailyStats) monthValue;
                    if (listData != null && listData.dayRecords != null) {
                        mList.addAll(listData.dayRecords);
                        // The end is stepped back 86400 before formatting. With times in seconds,
                        // the shown range ends one day before endTime.
                        mAdapter.setHeaderDate(TimeUtils.formatDateRange(listData.startTime, listData.endTime - 86400L));
                        mAdapter.setHeaderCount(listData.totalCount);
                    }
                    // Notified even when the month has no records, so an empty month clears the
                    // list.
                    mAdapter.notifyDataSetChanged();
                    dismissFooterView();
                }
            }
        }, 200);
    }

    private void registerReceiver() {
        mUIReceiver = new UIBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Weiju.PUSH.ACTION_UPDATE_ARRIVED");
        // Registered on the host activity, so onDestroy must unregister it from that same
        // activity.
        getActivity().registerReceiver(mUIReceiver, filter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(mUIReceiver);
    }

    // 新的到访：重新加载本月记录
    class UIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Weiju.PUSH.ACTION_UPDATE_ARRIVED".equals(intent.getAction()) && getActivity() != null) {
                Bundle bundle = new Bundle();
                // Reloads starting from the oldest id shown, with cursor 0 and rows grouped by
                // date, through the base class's loader.
                bundle.putInt("extra.begin.id", getFirstID());
                bundle.putInt("extra.cursor", 0);
                bundle.putBoolean("extra.group", true);
                createNewDataLoader(bundle);
            }
        }
    }
}
