/*
 * Lists the alarms of one month and lets the user mark each one read and handled. RecordActivity
 * calls updateDataList with the chart's AlarmChartData, and a short delay later mList and the
 * header are refilled from it. A tap sends the read flag through loader 274 and, unless the alarm
 * is already handled, opens a confirm dialog. The dialog's OK runs loader 257, whose result
 * replaces the alarm in mList. A broadcast receiver registered for the fragment's lifetime asks
 * for a new data load when a new alarm is pushed.
 */
package com.cynonex.weiju.ui.security.alarm;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.AlarmRecord;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.AlarmRecordLoader;
import com.cynonex.weiju.task.AlarmRecordLoader.AlarmChartData;
import com.cynonex.weiju.task.AlarmRecordTask;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.fragment.DataLoaderFragment;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警记录的显示界面<br />
 * Lists the alarms of the month the AlarmCountFragment shows (RecordActivity hands its
 * AlarmChartData to updateDataList). A tap on an alarm marks it read (AlarmRecordLoader 274) and,
 * once confirmed, handled (AlarmRecordTask 257).
 */
public class AlarmRecordFragment extends DataLoaderFragment implements DialogCallback {
    /**
     * Serves both as the fragment tag in RecordActivity and as the confirm dialog's tag, which
     * callback checks.
     */
    public final static String TAG = AlarmRecordFragment.class.getCanonicalName();

    AlarmRecordAdapter mAdapter;
    /**
     * Created in createAdapter and shared with the adapter, so it is cleared and refilled in
     * place, never replaced.
     */
    List<AlarmRecord> mList;
    private BroadcastReceiver mUIReceiver;

    /** The alarm waiting for the confirmation to mark it handled. */
    private AlarmRecord mHandlingRecord;

    /** The alarm whose handle request is running. */
    private AlarmRecord mSubmittedRecord;

    public boolean isEmpty() {
        return (mList == null || mList.size() <= 0);
    }

    @Override
    protected int getListSize() {
        return mList.size();
    }

    @Override
    protected void createAdapter() {
        mList = new ArrayList<AlarmRecord>();
        mAdapter = new AlarmRecordAdapter(getActivity(), mList);
        setAdapter(mAdapter);
        setEmptyTip(R.drawable.ic_alarm_empty, R.string.alarm_empty_tip);
    }

    @Override
    protected void onDataItemClick(int index) {
        // An unread alarm is marked read in memory first, so the list shows it at once; loader 274
        // then saves the flag for its id.
        AlarmRecord record = mList.get(index);
        if (record == null) {
            return;
        }
        if (!record.isRead()) {
            // 标记已读
            record.setRead(true);
            Bundle args = new Bundle();
            args.putLongArray("extra.ids", new long[] { record.getId() });
            getActivity().getLoaderManager().destroyLoader(274);
            getActivity().getLoaderManager().initLoader(274, args, mLoaderCallbacks);
        }
        // Status 2 counts as already handled: no dialog, only a toast.
        if (record.getStatus() == 2) {
            ToastUtils.show(getActivity(), R.string.security_alarm_already_handled);
        } else {
            mHandlingRecord = record;
            ConfirmDialog confirmDialog = DialogUtils.createConfirmDialog(getActivity(),
                    getString(R.string.security_alarm_handle_confirm), TAG);
            confirmDialog.setCallback(this);
            confirmDialog.show();
        }
    }

    @Override
    public void callback(View view, int what, Object tag) {
        // 265: OK of the confirm dialog; 263 (cancel) leaves the alarm as it is.
        if (what == 265 && TAG.equals(tag) && mHandlingRecord != null && getActivity() != null) {
            Bundle args = new Bundle();
            // The record is copied to mSubmittedRecord, so the result can still find it even if
            // another tap changes mHandlingRecord meanwhile.
            mSubmittedRecord = mHandlingRecord;
            args.putSerializable("extra.object.record", mHandlingRecord);
            getActivity().getLoaderManager().destroyLoader(257);
            getActivity().getLoaderManager().initLoader(257, args, mLoaderCallbacks);
        }
    }

    @Override
    protected boolean isData(int position) {
        // A row is data only if it lies inside mList and is neither the header nor a group row.
        return position < mList.size() && !mAdapter.isHeader(position) && !mAdapter.isGroup(position);
    }

    @Override
    protected int getCursor(int position) {
        // Positions past the list give cursor 0; otherwise the alarm id, narrowed to int.
        return position >= mList.size() ? 0 : (int) mList.get(position).getId();
    }

    @Override
    protected int getFirstID() {
        // The list runs from the newest alarm down, so the last entry has the smallest id.
        return mList.size() > 0 ? (int) mList.get(mList.size() - 1).getId() : -1;
    }

    @Override
    protected int getLastID() {
        // Returns the id of the first data row, the newest alarm, or Integer.MAX_VALUE when there
        // is none.
        for (int i = 0; i < mList.size(); i++) {
            if (isData(i)) {
                return (int) mList.get(i).getId();
            }
        }
        return Integer.MAX_VALUE;
    }

    @Override
    protected long getFirstTime() {
        // Returns the time of the oldest listed alarm, or 0 when the list is empty.
        return mList != null && mList.size() > 0 ? mList.get(mList.size() - 1).getTime() : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver lives from onCreate to onDestroy, so it is registered exactly once per
        // fragment instance.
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
     * @param monthValue 本月的数据 (AlarmChartData)
     */
    @Override
    public void updateDataList(final Object monthValue) {
        super.updateDataList(monthValue);
        // The refill runs 200 ms later on the thread that calls this method, and only if the
        // fragment is still attached.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    loadDataFinished();
                    // A null month or one with no records leaves an empty list and leaves the
                    // header unchanged.
                    mList.clear();
                    AlarmChartData listData = (AlarmChartData) monthValue;
                    if (listData != null && listData.records != null) {
                        mList.addAll(listData.records);
                        // 86400 is one day in seconds, so the header's end date is taken one day
                        // before endTime.
                        mAdapter.setHeaderDate(TimeUtils.formatDateRange(listData.startTime, listData.endTime - 86400L));
                        mAdapter.setHeaderCount(listData.recordCount);
                    }
                    mAdapter.notifyDataSetChanged();
                    dismissFooterView();
                }
            }
        }, 200);
    }

    private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            if (id == 257) {
                return new AlarmRecordTask(getActivity(), args);
            }
            return new AlarmRecordLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            if (getActivity() == null) {
                return;
            }
            // Destroying the finished loader lets the next click start a new loader with the same
            // id.
            getActivity().getLoaderManager().destroyLoader(loader.getId());
            // 274 only writes the read flag, which the list already shows.
            if (loader.getId() == 257) {
                AlarmRecordTask task = (AlarmRecordTask) loader;
                if (result.isValid()) {
                    // indexOf finds the submitted alarm; if the month was reloaded meanwhile and
                    // it is gone, the list only refreshes.
                    int index = mList.indexOf(mSubmittedRecord);
                    if (index >= 0) {
                        mList.set(index, task.resultRecord);
                    }
                    mAdapter.notifyDataSetChanged();
                    ToastUtils.show(getActivity(), R.string.security_alarm_handle_success);
                } else {
                    ToastUtils.show(getActivity(), R.string.security_alarm_handle_failed);
                }
                // mHandlingRecord is cleared only if no other alarm was tapped while the request
                // ran.
                if (mHandlingRecord == mSubmittedRecord) {
                    mHandlingRecord = null;
                }
                mSubmittedRecord = null;
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };

    private void registerReceiver() {
        mUIReceiver = new UIBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Only pushed alarm updates are received.
        filter.addAction("Weiju.PUSH.ACTION_UPDATE_ALARM");
        getActivity().registerReceiver(mUIReceiver, filter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(mUIReceiver);
    }

    // 新的报警：重新加载本月记录
    class UIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Weiju.PUSH.ACTION_UPDATE_ALARM".equals(intent.getAction()) && getActivity() != null) {
                Bundle bundle = new Bundle();
                // The reload starts from the oldest listed id (or -1 when empty), with cursor 0
                // and grouping on.
                bundle.putInt("extra.begin.id", getFirstID());
                bundle.putInt("extra.cursor", 0);
                bundle.putBoolean("extra.group", true);
                createNewDataLoader(bundle);
            }
        }
    }
}
