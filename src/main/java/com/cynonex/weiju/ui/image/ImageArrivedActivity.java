/*
 * Pages through the attachment images of arrived records that a loader fetches, rather than images
 * passed in. The base onCreate runs initData, which reads the cursor and the begin and end IDs
 * from the intent. This class's onCreate then starts loader 358 with them, and its result replaces
 * the list and picks the page to show. Each page selection fills the bottom bar with the record's
 * time, title and position, and starts loader 258 for a record not yet read. One callbacks object
 * serves both loader IDs and destroys each loader when it finishes.
 */
package com.cynonex.weiju.ui.image;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.db.base.ArrivedRecord;
import com.cynonex.weiju.task.ArrivedListLoader;
import com.cynonex.weiju.task.ArrivedReadLoader;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageArrivedActivity extends ImageBaseActivity {

    List<ArrivedRecord> mList;
    private int mCursor;
    private int mBeginID;
    private int mEndID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate, because the IDs and cursor it puts into the loader
        // arguments are set in initData, which that call runs.
        createDataLoader();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back hands RESULT_OK to the caller, with the launching intent as the result data.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected void initData() {
        // Created before super.initData because the adapter installed there calls count() on this
        // list.
        mList = new ArrayList<ArrivedRecord>();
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
        return mList.get(position).getAttachmentUrl();
    }

    @Override
    protected boolean isLocal() {
        return false;
    }

    @Override
    protected void onPageSelected(int position) {
        // Ignores a position past the end of the loaded list, so get() cannot throw.
        if (mList != null && mList.size() > position) {
            displayArrivedInfo(mList.get(position));
            createReadDataLoader(position);
        }
    }

    private void displayArrivedInfo(ArrivedRecord arrived) {
        TextView titleTextView = (TextView) mBottomActionbar.findViewById(R.id.titleTextView);
        TextView subTitleTextView = (TextView) mBottomActionbar.findViewById(R.id.subtitleTextView);
        TextView rightTextView = (TextView) mBottomActionbar.findViewById(R.id.rightTextView);
        // The subtitle view is hidden, so of the text set below only the title, the right text and
        // the top title appear. The position is one-based: current item 2 of 5 records gives
        // "3/5".
        subTitleTextView.setVisibility(View.GONE);
        if (arrived == null) {
            titleTextView.setText("");
            subTitleTextView.setText("");
            rightTextView.setText("");
        } else {
            titleTextView.setText(TimeUtils.formatTime(arrived.getTime()));
            subTitleTextView.setText((mViewPager.getCurrentItem() + 1) + "/" + count());
            rightTextView.setText(arrived.getTitle());
            mTitleTextView.setText((mViewPager.getCurrentItem() + 1) + "/" + count());
        }
    }

    protected void createReadDataLoader(int arg0) {
        // Same as position < count(). With an empty list, count()-1 is -1, so nothing is loaded.
        if (arg0 <= count() - 1) {
            ArrivedRecord arrived = mList.get(arg0);
            if (!arrived.isRead()) {
                Bundle args = new Bundle();
                args.putSerializable("extra.object.record", arrived);
                // Destroying first makes initLoader build a new loader with this record.
                // initLoader with a live ID would reuse the old loader and its arguments.
                getLoaderManager().destroyLoader(258);
                getLoaderManager().initLoader(258, args,
                        mDataListLoaderCallbacks);
            }
        }
    }

    private void createDataLoader() {
        Bundle args = new Bundle();
        getLoaderManager().destroyLoader(358);
        args.putInt("extra.begin.id", mBeginID);
        args.putInt("extra.end.id", mEndID);
        args.putInt("extra.cursor", mCursor);
        getLoaderManager().initLoader(358, args,
                mDataListLoaderCallbacks);
    }

    /** 数据列表回调 */
    LoaderManager.LoaderCallbacks<ServiceException> mDataListLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public void onLoaderReset(Loader<ServiceException> arg0) {
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            // Each loader runs once. Destroying it here means a later initLoader with this ID
            // creates a fresh one.
            ImageArrivedActivity.this.getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
            case 358:
                handleAllData((ArrivedListLoader) loader, result);
                break;

            case 258:
                handleRead((ArrivedReadLoader) loader, result);
                break;
            }
        }

        private void handleAllData(ArrivedListLoader loader, ServiceException result) {
            // An invalid result leaves the current list and page untouched.
            if (result.isValid()) {
                mList.clear();
                mList.addAll(loader.records);
                mAdapter.notifyDataSetChanged();
                // The pager reports a selection only when the item actually changes, so
                // onPageSelected is called directly only when the item stays the same, to fill the
                // bottom bar and mark the record read.
                if (mViewPager.getCurrentItem() == loader.selectedIndex) {
                    onPageSelected(loader.selectedIndex);
                } else {
                    mViewPager.setCurrentItem(loader.selectedIndex, false);
                }
            }
        }

        private void handleRead(ArrivedReadLoader loader, ServiceException result) {
            // Only refreshes the pages. getItemPosition returns POSITION_NONE, so every page is
            // rebuilt.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // Any other ID yields null.
            Loader<ServiceException> loader = null;
            switch (id) {
            case 358:
                loader = new ArrivedListLoader(ImageArrivedActivity.this, args);
                break;

            case 258:
                loader = new ArrivedReadLoader(ImageArrivedActivity.this, args);
                break;
            }
            return loader;
        }

    };

}
