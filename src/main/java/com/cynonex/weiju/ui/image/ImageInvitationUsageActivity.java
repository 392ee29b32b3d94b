/*
 * Shows the images of invitation usages in the base image pager, loaded by an InvitationUsageTask
 * under IntentConstants.ACTION_LOCATE_INVITATION_USAGE. initData reads the cursor, begin id, end
 * id and invitation id from the intent, and createDataLoader passes them to the task from
 * onCreate. The result becomes mList, which drives count() and getUrl(). Selecting a page writes
 * that usage's time and title into the bottom bar and the page counter.
 */
package com.cynonex.weiju.ui.image;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.InvitationUsage;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.IntentConstants;
import com.cynonex.weiju.task.InvitationUsageTask;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageInvitationUsageActivity extends ImageBaseActivity {
    /**
     * These are sent to the task as extra.begin.id, extra.end.id and extra.cursor, with the
     * invitation id as extra.invitation.id; any whose intent extra is missing stays 0.
     */
    private int mBeginID;
    private int mEndID;
    private int mCursor;
    private int mInvitationID;
    List<InvitationUsage> mList;

    LoaderManager.LoaderCallbacks<ServiceException> mDataListLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<ServiceException>() {
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new InvitationUsageTask(ImageInvitationUsageActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException serviceException) {
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                // Only this loader id is handled; a result from any other id is dropped after its
                // loader is destroyed.
                case IntentConstants.ACTION_LOCATE_INVITATION_USAGE:
                    handleAllData((InvitationUsageTask) loader, serviceException);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }

        // There is no size check here: a valid but empty result clears the list and leaves the
        // pager with no pages. Otherwise the pager moves, without animation, to the position the
        // task reports, and the labels are refreshed for that page.
        private void handleAllData(InvitationUsageTask loader, ServiceException serviceException) {
            serviceException.getCode();
            if (serviceException.isValid()) {
                mList.clear();
                mList.addAll(loader.usages);
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(loader.position, false);
                onPageSelected(loader.position);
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
        if (getIntent().hasExtra("com.cynonex.weiju.cursor")) {
            mCursor = getIntent().getIntExtra("com.cynonex.weiju.cursor", 0);
        }
        if (getIntent().hasExtra("com.cynonex.weiju.begin.id")) {
            mBeginID = getIntent().getIntExtra("com.cynonex.weiju.begin.id", 0);
        }
        if (getIntent().hasExtra("com.cynonex.weiju.end.id")) {
            mEndID = getIntent().getIntExtra("com.cynonex.weiju.end.id", 0);
        }
        if (getIntent().hasExtra("com.cynonex.weiju.id")) {
            mInvitationID = getIntent().getIntExtra("com.cynonex.weiju.id", 0);
        }
    }


    @Override
    protected int count() {
        return mList.size();
    }



    @Override
    protected String getUrl(int position) {
        // The usage's content string is handed to the pager as the image address for this page.
        return mList.get(position).getContent();
    }

    @Override
    protected boolean isLocal() {
        return false;
    }

    @Override
    protected void onPageSelected(int position) {
        // Positions at or beyond the list size are skipped, so calls made before loading finishes
        // do nothing.
        if (mList != null && mList.size() > position) {
            InvitationUsage invitationUsage = mList.get(position);
            displayInvitationUsageInfo(invitationUsage);
        }
    }

    /**
     * A null usage blanks all three labels. Otherwise the counter comes from the pager's current
     * item and the list size; for example, item 0 of 7 shows "1/7".
     */
    private void displayInvitationUsageInfo(InvitationUsage access) {
        TextView titleTextView = (TextView) mBottomActionbar.findViewById(R.id.titleTextView);
        TextView subTitleTextView = (TextView) mBottomActionbar.findViewById(R.id.subtitleTextView);
        TextView rightTextView = (TextView) mBottomActionbar.findViewById(R.id.rightTextView);
        subTitleTextView.setVisibility(View.GONE);
        if (access == null) {
            titleTextView.setText("");
            subTitleTextView.setText("");
            rightTextView.setText("");
        } else {
            titleTextView.setText(TimeUtils.formatTime(access.getTime()));
            subTitleTextView.setText(mViewPager.getCurrentItem() + 1 + "/" + count());
            rightTextView.setText(access.getTitle());
            mTitleTextView.setText(mViewPager.getCurrentItem() + 1 + "/" + count());
        }
    }

    /**
     * The old loader is destroyed first so that the new Bundle reaches a newly built task instead
     * of being ignored by a reused one.
     */
    private void createDataLoader() {
        Bundle mBundleParam = new Bundle();
        getLoaderManager().destroyLoader(IntentConstants.ACTION_LOCATE_INVITATION_USAGE);
        mBundleParam.putInt("extra.begin.id", mBeginID);
        mBundleParam.putInt("extra.end.id", mEndID);
        mBundleParam.putInt("extra.cursor", mCursor);
        mBundleParam.putInt("extra.invitation.id", mInvitationID);
        getLoaderManager().initLoader(IntentConstants.ACTION_LOCATE_INVITATION_USAGE, mBundleParam,
                mDataListLoaderCallbacks);
    }


}
