/*
 * Fills the monthly statistics screen with alarm data. Each month position's AlarmChartData is
 * cached, so returning to a month reuses it, and a cache miss starts loader 23 with that month's
 * time range. When a load finishes, the result is cached, the chart is refreshed through
 * loadDatasFinish, and the month's records are marked read both in memory and through loader 274.
 * The unread count and the chart script both come from the cache entry for the current position.
 */
package com.cynonex.weiju.ui.security.alarm;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.SparseArray;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.AlarmRecordLoader;
import com.cynonex.weiju.task.AlarmRecordLoader.AlarmChartData;
import com.cynonex.weiju.ui.security.RecordCountFragment;
import com.cynonex.weiju.utils.Logger2;

public class AlarmCountFragment extends RecordCountFragment {
    public static final String TAG = AlarmCountFragment.class.getCanonicalName();

    private static final String ALARM_URL = "file:///android_asset/JEHighchartsDigester.bundle/demo/html5/alarmAnalysis.html";

    /**
     * Keyed by month position, not by date, so each entry belongs to a position in the base
     * class's range.
     */
    SparseArray<AlarmChartData> mAlarmValues  = new SparseArray<AlarmRecordLoader.AlarmChartData>();

    @Override
    protected String getURL() {
        return ALARM_URL;
    }

    @Override
    protected String getDataURL() {
        // With nothing cached for this position an empty string is returned; otherwise the page's
        // combinationPlotFilled function is called with the month's JSON.
        AlarmChartData value = mAlarmValues.get(getCurrentPosition(), null);
        String string;
        if (value == null) {
            string = "";
        } else {
            Logger2.debug("", "getValue : " + value.toJson());
            string = "javascript:combinationPlotFilled("+value.toJson()+")";
        }
        return string;
    }

    @Override
    protected int getCountBottomTips() {
        return R.string.security_count_base_bottom_count_prompt_alarm;
    }

    @Override
    protected int getUnreadCount() {
        // A month with no cached entry counts as zero unread.
        AlarmChartData value = mAlarmValues.get(getCurrentPosition(), null);
        int unreadCount = 0;
        if (value == null) {
            unreadCount = 0;
        } else {
            unreadCount = value.unreadCount;
        }
        return unreadCount;
    }

    @Override
    protected void loadDataByMonth(long start_time, long end_time, int day, int currentPos) {
        AlarmChartData value = mAlarmValues.get(getCurrentPosition(), null);
        // A cached month skips the loader and goes straight to the delayed refresh.
        if (value != null) {
            loadDatasFinish();
        } else {
            Bundle args = new Bundle();
            args.putLong("extra.time.start", start_time);
            args.putLong("extra.time.end", end_time);
            args.putInt("extra.time.day_of_month", day);
            args.putInt("extra.tag", currentPos);
            args.putBoolean("extra.group", true);
            args.putBoolean("extra.count", true);
            // 23: 告警统计数据加载
            getActivity().getLoaderManager().destroyLoader(23);
            getActivity().getLoaderManager().initLoader(23, args, mAlarmLoaderCallbacks);

        }
    }


    // 告警数据加载回调
    private LoaderManager.LoaderCallbacks<ServiceException> mAlarmLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle arg1) {
            // Both loader ids build an AlarmRecordLoader from the arguments they were given.
            return new AlarmRecordLoader(getActivity(), arg1);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException arg1) {
            // A result that arrives after detach is dropped.
            if (getActivity() == null) {
                return;
            }
            // Destroyed after each delivery, so the next initLoader with this id starts fresh.
            // Only id 23 is handled further, and results for 274 end here.
            getActivity().getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case 23:
                    handleDataLoader((AlarmRecordLoader) loader, arg1);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> arg0) {
        }

        /**
         * 处理数据加载
         *
         * @param loader
         */
        private void handleDataLoader(AlarmRecordLoader loader, ServiceException error) {
            // The result is stored under the loader's tag, cast to Integer, not under the current
            // position.
            int tag = (Integer) loader.tag;
            AlarmChartData values = loader.stats;
            mAlarmValues.put(tag, values);
            loadDatasFinish();
            // Marks the current position's month as read once its data has been cached.
            readDataByMonth();

        }


    };

    public void updateSelectedReadDatas() {
        if(getActivity() != null && mAlarmValues != null){
            // Resets the unread bar at once, then zeroes the cached count so later refreshes keep
            // showing zero.
            setUnreadCount(0);
            AlarmChartData monthDatas = mAlarmValues.get(getCurrentPosition(), null);
            if (monthDatas != null) {
                monthDatas.unreadCount = 0;
                readDataByMonth();
            }
        }
    }
    /**
     * Marks each cached record as read in memory first, then sends all their ids through loader
     * 274, which is destroyed first so the new id list is used.
     */
    final void readDataByMonth(){
        AlarmChartData monthDatas = mAlarmValues.get(getCurrentPosition(), null);
        if (monthDatas != null) {
            long[] ids = new long[monthDatas.records.size()];
            for (int i = 0; i < monthDatas.records.size(); i++) {
                ids[i] = monthDatas.records.get(i).getId();
                monthDatas.records.get(i).setRead(true);
            }
            // 274: 标记已读
            getActivity().getLoaderManager().destroyLoader(274);
            Bundle args = new Bundle();
            args.putLongArray("extra.ids", ids);
            getActivity().getLoaderManager().initLoader(274, args, mAlarmLoaderCallbacks);
        }
    }
    public AlarmChartData getCurrentMonthDatas() {
        return  mAlarmValues.get(getCurrentPosition(), null);
    }

}
