/*
 * Pages through family photos in the base image pager, loaded by a PhotoFamilyTask under loader id
 * 356 from a record id and an offset read from the intent. The task fills mList with
 * PhotoRecordDisplayItem entries and reports which one to open. Each item supplies its own URL,
 * time, nickname, index and total count. The fields and loader callbacks are protected, and
 * ImagePhotoSquareActivity reuses this flow with its own task.
 */
package com.cynonex.weiju.ui.image;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.PhotoFamilyTask;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePhotoFamilyActivity extends ImageBaseActivity {
    /**
     * Passed to the task as extra.id and extra.offset; both stay 0 when the intent lacks them.
     */
    protected long mID;
    protected int mOffset;
    protected List<PhotoRecordDisplayItem> mList;

    protected LoaderManager.LoaderCallbacks<ServiceException> mDataListLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<ServiceException>() {
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new PhotoFamilyTask(ImagePhotoFamilyActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException serviceException) {
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case 356:
                    handleAllData((PhotoFamilyTask) loader, serviceException);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }

        // A valid result replaces the whole list, moves the pager to currentIndex without
        // animation and refreshes the labels by calling onPageSelected directly for that page.
        private void handleAllData(PhotoFamilyTask loader, ServiceException serviceException) {
            serviceException.getCode();
            if (serviceException.isValid()) {
                mList.clear();
                mList.addAll(loader.photoItems);
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(loader.currentIndex, false);
                onPageSelected(loader.currentIndex);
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
        // Created before super.initData() so that count() has a list to measure before any data
        // loads.
        mList = new ArrayList<>();
        super.initData();
        if (getIntent().hasExtra("com.cynonex.weiju.id")) {
            mID = getIntent().getLongExtra("com.cynonex.weiju.id", 0l);
        }
        if (getIntent().hasExtra("com.cynonex.weiju.offset")) {
            mOffset = getIntent().getIntExtra("com.cynonex.weiju.offset", 0);
        }

    }


    @Override
    protected String getUrl(int position) {
        return mList.get(position).getUrl();
    }

    @Override
    protected boolean isLocal() {
        return false;
    }

    @Override
    protected int count() {
        return mList.size();
    }

    @Override
    protected void onPageSelected(int position) {
        // Positions at or past the list size are ignored, which covers calls made before the
        // photos arrive.
        if (mList != null && mList.size() > position) {
            PhotoRecordDisplayItem photoItem = mList.get(position);
            displayAlbumInfo(photoItem);
        }
    }

    /**
     * The counter comes from the item itself, not from the pager or the list size. An item with
     * index 2 and count 40 shows "3/40" even if mList holds fewer entries.
     */
    private void displayAlbumInfo(PhotoRecordDisplayItem photoItem) {
        TextView titleTextView = (TextView) mBottomActionbar.findViewById(R.id.titleTextView);
        TextView subTitleTextView = (TextView) mBottomActionbar.findViewById(R.id.subtitleTextView);
        TextView rightTextView = (TextView) mBottomActionbar.findViewById(R.id.rightTextView);

        subTitleTextView.setVisibility(View.GONE);
        if (photoItem == null) {
            titleTextView.setText("");
            subTitleTextView.setText("");
            rightTextView.setText("");
        } else {

            titleTextView.setText(TimeUtils.formatTime(photoItem.getTime()));
            subTitleTextView.setText((photoItem.getIndex() + 1) + "/" + photoItem.getCount());
            rightTextView.setText(photoItem.getNickname());
            mTitleTextView.setText(photoItem.getIndex() + 1 + "/" + photoItem.getCount());
        }
    }

    /**
     * ImagePhotoSquareActivity overrides this, and its version runs instead when onCreate calls
     * it. Destroying 356 first makes initLoader build a new task with this Bundle.
     */
    public void createDataLoader() {
        getLoaderManager().destroyLoader(356);

        Bundle mBundleParam = new Bundle();
        mBundleParam.putLong("extra.id", mID);
        mBundleParam.putInt("extra.offset", mOffset);
        getLoaderManager().initLoader(356, mBundleParam, mDataListLoaderCallbacks);
    }


}
