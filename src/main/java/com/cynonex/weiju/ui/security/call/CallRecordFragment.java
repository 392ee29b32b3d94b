/*
 * Lists one month's call records, loaded through DataLoaderFragment, and opens ImageCallActivity
 * when a row or its snapshot image is tapped. updateDataList refills the list from a CallStats
 * after a 200 ms delay and sets the adapter header's date range and total count.
 * notifyDataSetChanged also toggles an extra empty view laid over the list. A receiver registered
 * in onCreate and unregistered in onDestroy answers call-update broadcasts by starting a new data
 * load from the id of the list's last record. Records carry a status that separates call rows (1
 * or 9) from header (8) and group rows.
 */
package com.cynonex.weiju.ui.security.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.CallRecord;
import com.cynonex.weiju.task.CallRecordTask.CallStats;
import com.cynonex.weiju.ui.fragment.DataLoaderFragment;
import com.cynonex.weiju.ui.image.ImageCallActivity;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 具体记录的显示界面
 * 
 */
public class CallRecordFragment extends DataLoaderFragment implements View.OnClickListener {
    public final static String TAG = CallRecordFragment.class.getCanonicalName();

    CallRecordAdapter mAdapter;
    /**
     * Created in createAdapter and handed to the adapter; updateDataList edits it in place and
     * then notifies the adapter.
     */
    List<CallRecord> mList;
    private int mNotificationCount = 0;
    private BroadcastReceiver mUIReceiver;

    private View mExtraEmptyView;

    final void notifyDataSetChanged() {
        // The extra empty view shows when the list is empty or holds only the header row, since a
        // lone header has no calls under it.
        if (getListSize() == 0 || (getListSize() == 1 && isHeader(0))) {
            mExtraEmptyView.setVisibility(View.VISIBLE);
        } else {
            mExtraEmptyView.setVisibility(View.INVISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return (mList == null || mList.size() <= 0);
    }

    @Override
    protected int getListSize() {
        // Requires createAdapter to have run, because mList is created there.
        return mList.size();
    }

    @Override
    protected void createAdapter() {
        mList = new ArrayList<CallRecord>();
        mAdapter = new CallRecordAdapter(getActivity(), mList, this);
        setAdapter(mAdapter);
        setEmptyTip(R.drawable.ic_call_empty, R.string.call_empty_tip);
    }

    @Override
    protected void onDataItemClick(int index) {
        final CallRecord entry = mList.get(index);
        if (entry != null) {
            Intent i = new Intent(getActivity(), ImageCallActivity.class);
            // The viewer gets the tapped record id as cursor plus the id range from getFirstID and
            // getLastID, all narrowed to int.
            i.putExtra("com.cynonex.weiju.cursor", (int) entry.getId());
            i.putExtra("com.cynonex.weiju.begin.id", getFirstID());
            i.putExtra("com.cynonex.weiju.end.id", getLastID());
            startActivity(i);
        }
    }

    @Override
    protected boolean isData(int postion) {
        // Positions past the end return false instead of throwing; only status 1 counts as a data
        // row.
        return postion >= mList.size() ? false : mList.get(postion).getStatus() == 1;
    }

    protected boolean isHeader(int position) {
        return position >= mList.size() ? false : mList.get(position).getStatus() == 8;
    }

    @Override
    protected int getCursor(int position) {
        return position >= mList.size() ? 0 : (int) mList.get(position).getId();
    }

    @Override
    protected int getFirstID() {
        // The id comes from the list's last element; -1 means the list is empty.
        return mList.size() > 0 ? (int) mList.get(mList.size() - 1).getId() : -1;
    }

    @Override
    protected int getLastID() {
        // 取第一个记录，如果没有，则取最大ID
        CallRecord entry = null;
        // Scans from the start for the first record with status 1 or 9, skipping header and group
        // rows. For example, [header(8), group(7), call 42(1)] gives 42, and a list without such
        // records gives Integer.MAX_VALUE.
        for (CallRecord item : mList) {
            if (item.getStatus() == 1 || item.getStatus() == 9) {
                entry = item;
                break;
            }
        }
        return entry != null ? (int) entry.getId() : Integer.MAX_VALUE;
    }

    @Override
    protected long getFirstTime() {
        // Uses the time of the last element, as getFirstID uses its id; a null or empty list gives
        // 0.
        return mList != null && mList.size() > 0 ? mList.get(mList.size() - 1).getTime() : 0;
    }

    @Override
    public void onClick(View v) {
        // CallRecordAdapter sets this tag on the snapshot image, so a snapshot tap navigates the
        // same way as a row tap.
        final CallRecord entry = (CallRecord) v.getTag();
        if (entry != null) {
            Intent i = new Intent(getActivity(), ImageCallActivity.class);
            i.putExtra("com.cynonex.weiju.cursor", (int) entry.getId());
            i.putExtra("com.cynonex.weiju.begin.id", getFirstID());
            i.putExtra("com.cynonex.weiju.end.id", getLastID());
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 接收广播
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout rootView = (RelativeLayout) view.findViewById(R.id.rootView);

        // A second empty view is added full size and centred in the root layout with its
        // background cleared; it starts hidden, and notifyDataSetChanged shows or hides it.
        mExtraEmptyView = inflater.inflate(R.layout.general_emptyview, null);
        mExtraEmptyView.setBackgroundDrawable(null);
        ((ImageView) mExtraEmptyView.findViewById(R.id.emptyTipImageView)).setImageResource(R.drawable.ic_call_empty);
        ((TextView) mExtraEmptyView.findViewById(R.id.emptyTipTextView)).setText(R.string.call_empty_tip);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(mExtraEmptyView, lp);

        mExtraEmptyView.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 解除广播接收
        unregisterReceiver();
    }

    /**
     * 用本月数据刷新数据列表
     * 
     * @param monthValue 本月的数据
     */
    @Override
    public void updateDataList(final Object monthValue) {
        super.updateDataList(monthValue);
        // The refresh is posted 200 ms later on a Handler bound to the calling thread's Looper;
        // the getActivity() check inside skips the work if the fragment has been detached by then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    loadDataFinished();
                    // The list is cleared before the null check, so null stats or records leave it
                    // empty, and notifyDataSetChanged then shows the empty view.
                    mList.clear();
                    Logger2.debug(TAG,"updateDataList 1");
                    CallStats listData = (CallStats) monthValue;
                    if (listData != null && listData.records != null) {
                        Logger2.debug(TAG,"updateDataList 2");
                        // Each record object is cast to CallRecord as it is copied into mList.
                        for (Object variable : listData.records) {
                            mList.add((CallRecord) variable);
                        }
                        mAdapter.setHeaderDate(TimeUtils.formatDateRange(listData.startTime, listData.endTime - 86400L));
                        mAdapter.setHeaderCount(listData.totalCount);
                        notifyDataSetChanged();
                        dismissFooterView();
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }
        }, 200);
    }

    /**
     * 新建新记录的广播接收器
     */
    private void registerReceiver() {
        // The receiver listens only for the Weiju.PUSH.ACTION_UPDATE_CALL action.
        mUIReceiver = new UIBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Weiju.PUSH.ACTION_UPDATE_CALL");
        getActivity().registerReceiver(mUIReceiver, filter);
    }

    /**
     * 解除广播接收
     */
    private void unregisterReceiver() {
        getActivity().unregisterReceiver(mUIReceiver);
    }

    // 具体的广播接收器，解析呼叫记录更新广播传递过来的额外信息
    class UIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are handled only while the fragment is attached. The pushed count is
            // logged and stored, and a new load starts from getFirstID with cursor 0 and grouping
            // on.
            if (intent.getAction().equals("Weiju.PUSH.ACTION_UPDATE_CALL")
                    && getActivity() != null) {
                Bundle data = intent.getExtras();
                if (data != null) {
                    mNotificationCount = data.getInt("com.cynonex.weiju.call.logcounts");
                    Logger2.info(TAG, "newLogCounts : " + mNotificationCount);
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra.begin.id", getFirstID());
                    bundle.putInt("extra.cursor", 0);
                    bundle.putBoolean("extra.group", true);
                    createNewDataLoader(bundle);
                }
            }
        }
    }
}
