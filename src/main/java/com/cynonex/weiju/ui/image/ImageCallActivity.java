/*
 * Shows call-record snapshots in the base image pager, fetched in one batch by a CallRecordTask.
 * initData reads the begin id, end id and cursor from the intent, and createDataLoader, run from
 * onCreate, packs them into a Bundle for loader 360. The task's records fill mList, which backs
 * count() and getUrl(). When loading finishes, the pager jumps to the task's cursor, and
 * onPageSelected writes that record's time, position and device name into the bottom bar and the
 * title.
 */
package com.cynonex.weiju.ui.image;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.CallRecord;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.CallRecordTask;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageCallActivity extends ImageBaseActivity {
    /**
     * These are the range and start position handed to the task; each stays 0 when its intent
     * extra is absent.
     */
    private int mBeginID;
    private int mEndID;
    private int mCursor;
    List<CallRecord> mList;

    /**
     * Builds the CallRecordTask and routes its result. The loader is destroyed as soon as it
     * delivers, so the next initLoader for 360 starts a new task.
     */
    LoaderManager.LoaderCallbacks<ServiceException> mDataListLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<ServiceException>() {
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new CallRecordTask(ImageCallActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException serviceException) {
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case 360:
                    handleAllData((CallRecordTask) loader, serviceException);
                    break;

            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }

        // Replaces the list only when the call succeeded and returned at least one record, so a
        // null or empty result leaves the pager as it was. onPageSelected is called directly so
        // the labels match the restored page at once; for example, cursor 4 of 10 records shows
        // the fifth snapshot.
        private void handleAllData(CallRecordTask mTask, ServiceException serviceException) {
            if (serviceException.isValid() && mTask.records != null && mTask.records.size() > 0) {
                mList.clear();
                mList.addAll(mTask.records);
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(mTask.cursor, false);
                onPageSelected(mTask.cursor);
            }

        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDataLoader();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initData() {
        // Allocated before super.initData() and before the loader exists, so count() returns 0
        // instead of failing while no data has arrived.
        mList = new ArrayList<>();
        super.initData();
        if (getIntent().hasExtra("com.cynonex.weiju.cursor")) {
            mCursor = getIntent().getIntExtra("com.cynonex.weiju.cursor", 0);
        }
        if (getIntent().hasExtra("com.cynonex.weiju.begin.id")) {
            mBeginID = getIntent().getIntExtra("com.cynonex.weiju.begin.id", 0);
        }
        if (getIntent().hasExtra("com.cynonex.weiju.end.id")) {
            mEndID = getIntent().getIntExtra("com.cynonex.weiju.end.id", 0);
        }

    }


    @Override
    protected int count() {
        return mList.size();
    }



    @Override
    protected String getUrl(int position) {
        return mList.get(position).getSnapshot();
    }

    @Override
    protected boolean isLocal() {
        return false;
    }

    @Override
    protected void onPageSelected(int position) {
        // Positions at or past the list size are ignored, which covers calls made before the data
        // loads.
        if (mList != null && mList.size() > position) {
            CallRecord callRecord = mList.get(position);
            displayCallInfo(callRecord);
        }
    }

    /**
     * The counter reads the pager's current item rather than the record, so item 2 of 5 records
     * gives "3/5". The subtitle is filled but hidden, so the count is visible only in the title.
     */
    private void displayCallInfo(CallRecord callRecord) {
        TextView titleTextView = (TextView) mBottomActionbar.findViewById(R.id.titleTextView);
        TextView subTitleTextView = (TextView) mBottomActionbar.findViewById(R.id.subtitleTextView);
        TextView rightTextView = (TextView) mBottomActionbar.findViewById(R.id.rightTextView);
        subTitleTextView.setVisibility(View.GONE);
        if (callRecord == null) {
            titleTextView.setText("");
            subTitleTextView.setText("");
            rightTextView.setText("");
        } else {
            titleTextView.setText(TimeUtils.formatTime(callRecord.getTime().longValue()));
            subTitleTextView.setText(mViewPager.getCurrentItem() + 1 + "/" + count());
            rightTextView.setText(callRecord.getDeviceName());
            mTitleTextView.setText(mViewPager.getCurrentItem() + 1 + "/" + count());
        }
    }

    /**
     * Destroying loader 360 first matters because initLoader reuses an existing loader with the
     * same id and ignores the new Bundle.
     */
    private void createDataLoader() {
        Bundle mBundleParam = new Bundle();
        getLoaderManager().destroyLoader(360);
        mBundleParam.putInt("extra.begin.id", mBeginID);
        mBundleParam.putInt("extra.end.id", mEndID);
        mBundleParam.putInt("extra.cursor", mCursor);
        getLoaderManager().initLoader(360, mBundleParam,
                mDataListLoaderCallbacks);
    }


}
