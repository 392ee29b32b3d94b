/*
 * Caches each month's visitor statistics by page position and serves the cached entry to the chart
 * page and the unread badge. A month missing from the cache is fetched through loader 23. When it
 * arrives it is stored, the page is told loading has finished, and all its visitors are flagged
 * read locally and sent through loader 274. Both loaders share one callback object. That callback
 * destroys each loader when it finishes, so the next request under the same id builds a new
 * loader.
 */
package com.cynonex.weiju.ui.security.arrived;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.SparseArray;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.ArrivedListLoader;
import com.cynonex.weiju.task.ArrivedListLoader.DailyStats;
import com.cynonex.weiju.ui.security.RecordCountFragment;
import com.cynonex.weiju.utils.Logger2;

/**
 * Monthly visitor statistics page. Keeps one DailyStats per month position (ArrivedListLoader 23)
 * and feeds it to the visitors chart page; the month's visitors are marked read (274) once loaded.
 */
public class ArrivedCountFragment extends RecordCountFragment {
    private final static String TAG = ArrivedCountFragment.class.getCanonicalName();
    private final static String ARRIVED_URL = "file:///android_asset/JEHighchartsDigester.bundle/demo/html5/visitedAnalysis.html";
    /**
     * Keyed by month position. An entry appears only after loader 23 delivers that month, and
     * nothing here removes it.
     */
    SparseArray<DailyStats> mMonthValues = new SparseArray<DailyStats>();

    @Override
    protected String getURL() {
        return ARRIVED_URL;
    }

    @Override
    protected String getDataURL() {
        // Returns an empty string while the month is not loaded, so nothing is sent to the page.
        // Once loaded, the stats are serialized into a visitedPlotFilled call.
        DailyStats value = mMonthValues.get(getCurrentPosition(), null);
        if (value == null) {
            return "";
        }
        Logger2.debug(TAG, "getValue : " + value.toJson());
        return "javascript:visitedPlotFilled(" + value.toJson() + ")";
    }

    @Override
    protected int getCountBottomTips() {
        return R.string.security_count_base_bottom_count_prompt_arrived;
    }

    @Override
    protected int getUnreadCount() {
        DailyStats value = mMonthValues.get(getCurrentPosition(), null);
        return value == null ? 0 : value.unreadCount;
    }

    @Override
    protected void loadDataByMonth(long beginTime, long endTime, int daysOfMonth, int position) {
        // A cached month finishes at once with no request. Only a miss builds the loader
        // arguments, carrying the position under "extra.tag" so the result can be filed under it.
        DailyStats value = mMonthValues.get(getCurrentPosition(), null);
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
            // Destroying first discards any earlier loader 23. Without this, initLoader would keep
            // the old loader and ignore the new arguments.
            getActivity().getLoaderManager().destroyLoader(23);
            getActivity().getLoaderManager().initLoader(23, bundle, mArrivedLoaderCallbacks);
        }
    }

    /**
     * Clears the unread badge, zeroes the month's unread count and marks its visitors read.
     */
    public void updateSelectedReadDatas() {
        if (getActivity() != null && mMonthValues != null) {
            // The badge is cleared even when the month has no records.
            setUnreadCount(0);
            DailyStats record = mMonthValues.get(getCurrentPosition(), null);
            if (record != null && record.dayRecords != null) {
                record.unreadCount = 0;
                readDataByMonth();
            }
        }
    }

    /**
     * Marks every visitor of the current month read in memory, then starts loader 274 with their
     * ids.
     */
    final void readDataByMonth() {
        DailyStats listData = mMonthValues.get(getCurrentPosition(), null);
        if (listData != null && listData.dayRecords != null) {
            // ids[i] is the id of dayRecords entry i. Records are flagged read in memory before
            // the request starts, so the list shows them read at once.
            long[] ids = new long[listData.dayRecords.size()];
            for (int i = 0; i < listData.dayRecords.size(); i++) {
                ids[i] = listData.dayRecords.get(i).getId();
                listData.dayRecords.get(i).setRead(true);
            }
            getActivity().getLoaderManager().destroyLoader(274);
            Bundle bundle = new Bundle();
            bundle.putLongArray("extra.ids", ids);
            getActivity().getLoaderManager().initLoader(274, bundle, mArrivedLoaderCallbacks);
        }
    }

    public DailyStats getCurrentMonthDatas() {
        return mMonthValues.get(getCurrentPosition(), null);
    }

    LoaderManager.LoaderCallbacks<ServiceException> mArrivedLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new ArrivedListLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            if (getActivity() != null) {
                // Freeing the finished loader lets its id be started again with new arguments.
                // Results from 274 need nothing further.
                getActivity().getLoaderManager().destroyLoader(loader.getId());
                if (loader.getId() == 23) {
                    ArrivedListLoader arrivedLoader = (ArrivedListLoader) loader;
                    // The tag is cast back to the Integer position the request carried, so the
                    // summary is stored under the month that was asked for.
                    mMonthValues.put((Integer) arrivedLoader.tag, arrivedLoader.summary);
                    loadDatasFinish();
                    // Opening a month therefore marks all of its visitors read right away.
                    readDataByMonth();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };
}
