/*
 * Shows a per-month call chart in a bundled web page and caches each month's call statistics by
 * chart position. When a month is requested, loadDataByMonth either reports completion from the
 * cache or starts loader 23 with that month's time range. The loader callback stores the stats
 * under the task's tag, signals completion, and then calls readDataByMonth, which flags the
 * records read and passes their ids to loader 274. getDataURL, getUnreadCount and
 * getCurrentMonthDatas all read the cache entry for the current position, so they give an empty
 * script, zero or null until that month has loaded.
 */
package com.cynonex.weiju.ui.security.call;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.SparseArray;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.CallRecordTask;
import com.cynonex.weiju.task.CallRecordTask.CallStats;
import com.cynonex.weiju.ui.security.RecordCountFragment;
import com.cynonex.weiju.utils.Logger2;

public class CallCountFragment extends RecordCountFragment {
    private final static String TAG = CallCountFragment.class.getCanonicalName();
    private final static String CALL_URL = "file:///android_asset/JEHighchartsDigester.bundle/demo/html5/visitedAnalysis.html";
    /**
     * Month stats keyed by chart position; nothing here removes entries, so once a month is cached
     * it is served from memory on later requests.
     */
    SparseArray<CallStats> mMonthValues = new SparseArray<CallStats>();

    @Override
    protected String getURL() {
        return CALL_URL;
    }

    @Override
    protected String getDataURL() {
        CallStats value = mMonthValues.get(getCurrentPosition(), null);
        String dataUrl = "";
        // With no cached stats the page gets an empty URL, so nothing is plotted until the loader
        // result arrives.
        if (value == null) {
            dataUrl = "";
        } else {
            Logger2.debug("", "getValue : " + value.toJson());
            // The stats are embedded as JSON in a javascript: URL that calls the page's
            // visitedPlotFilled function, for example javascript:visitedPlotFilled({...}).
            dataUrl = "javascript:visitedPlotFilled(" + value.toJson() + ")";
        }
        return dataUrl;
    }

    @Override
    protected int getCountBottomTips() {
        return R.string.security_count_base_bottom_count_prompt_call;
    }

    @Override
    protected int getUnreadCount() {
        CallStats value = mMonthValues.get(getCurrentPosition(), null);
        return value == null ? 0 : value.unreadCount;
    }

    @Override
    protected void loadDataByMonth(long beginTime, long endTime, int daysOfMonth, int position) {
        // The cache is checked at getCurrentPosition(), while the loader tag carries the position
        // argument, and handleDataLoader stores the result under that tag.
        CallStats value = mMonthValues.get(getCurrentPosition(), null);
        if (value != null) {
            loadDatasFinish();
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("extra.time.start", beginTime);
            bundle.putLong("extra.time.end", endTime);
            bundle.putInt("extra.time.day_of_month", daysOfMonth);
            bundle.putInt("extra.tag", position);
            bundle.putBoolean("extra.count", true);
            bundle.putBoolean("extra.group", true);
            // Destroying loader 23 first forces a fresh task; initLoader alone would reuse an
            // existing loader with the same id and ignore this new bundle.
            getActivity().getLoaderManager().destroyLoader(23);
            getActivity().getLoaderManager().initLoader(23, bundle, mCallLoaderCallbacks);
        }
    }

    /**
     * Clears the unread badge, zeroes the month's unread count and marks its records read.
     */
    public void updateSelectedReadDatas() {
        if (getActivity() != null && mMonthValues != null) {
            // The badge is zeroed even when the month has no cached records; the record's own
            // count and read flags change only when records exist.
            setUnreadCount(0);
            CallStats record = mMonthValues.get(getCurrentPosition(), null);
            if (record != null && record.records != null) {
                record.unreadCount = 0;
                readDataByMonth();
            }
        }
    }

    /**
     * Copies every record id into an array and sets each record's read flag in memory before
     * restarting loader 274 with the ids; an empty record list still starts the loader with a
     * zero-length array.
     */
    final void readDataByMonth() {
        CallStats listData = mMonthValues.get(getCurrentPosition(), null);
        if (listData != null && listData.records != null) {
            // 将本月所有记录标记为已读
            long[] ids = new long[listData.records.size()];
            for (int i = 0; i < listData.records.size(); i++) {
                ids[i] = listData.records.get(i).getId();
                listData.records.get(i).setRead(true);
            }
            getActivity().getLoaderManager().destroyLoader(274);
            Bundle bundle = new Bundle();
            bundle.putLongArray("extra.ids", ids);
            getActivity().getLoaderManager().initLoader(274, bundle, mCallLoaderCallbacks);
        }
    }

    public CallStats getCurrentMonthDatas() {
        return mMonthValues.get(getCurrentPosition(), null);
    }

    LoaderManager.LoaderCallbacks<ServiceException> mCallLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new CallRecordTask(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            // Each finished loader is destroyed so the next initLoader with that id builds a new
            // task; only loader 23 gets further handling, so a 274 result is otherwise dropped.
            if (getActivity() != null) {
                getActivity().getLoaderManager().destroyLoader(loader.getId());
                switch (loader.getId()) {
                case 23: {
                    handleDataLoader((CallRecordTask) loader, result);
                    break;
                }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }

        // The ServiceException result is not inspected: whatever stats the task holds, possibly
        // null, are cached under its Integer tag, and a null entry makes loadDataByMonth load
        // again next time.
        private void handleDataLoader(CallRecordTask loader, ServiceException result) {
            int tag = (Integer) loader.tag;
            CallStats items = loader.stats;
            mMonthValues.put(tag, items);
            loadDatasFinish();
            // Runs right after caching, so freshly loaded records are flagged read as soon as they
            // arrive.
            readDataByMonth();
        }
    };
}
