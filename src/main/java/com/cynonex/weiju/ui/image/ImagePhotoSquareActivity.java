/*
 * Reuses the family-photo viewer for square photos, swapping in a PhotoSquareTask and adding an
 * account key to the loader parameters. initData lets the parent read the id and offset, then
 * reads the key from the intent. The overriding createDataLoader, called from the parent's
 * onCreate, sends all three under the same loader id, 356.
 */
package com.cynonex.weiju.ui.image;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.PhotoSquareTask;

public class ImagePhotoSquareActivity extends ImagePhotoFamilyActivity {
    private String mAcccountKey;

    /**
     * Hides the parent's field of the same name. Only this class's createDataLoader refers to it,
     * so this screen's loader setup does not register the parent's PhotoFamilyTask callbacks.
     */
    protected LoaderManager.LoaderCallbacks<ServiceException> mDataListLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<ServiceException>() {
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new PhotoSquareTask(ImagePhotoSquareActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException serviceException) {
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case 356:
                    handleAllData((PhotoSquareTask) loader, serviceException);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }

        // Same handling as the parent: mList, mAdapter and mViewPager are the inherited ones, so
        // the parent's display logic shows the square photos.
        private void handleAllData(PhotoSquareTask loader, ServiceException serviceException) {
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
    protected void initData() {

        super.initData();

        mAcccountKey = "";
        if (getIntent().hasExtra("com.cynonex.weiju.account.key")) {
        }
        mAcccountKey = getIntent().getStringExtra("com.cynonex.weiju.account.key");

    }



    /**
     * Does not call the parent's version, so the key is added to the same id and offset parameters
     * under the shared loader id.
     */
    @Override
    public void createDataLoader() {
        getLoaderManager().destroyLoader(356);
        Bundle mBundleParam = new Bundle();
        mBundleParam.putLong("extra.id", mID);
        mBundleParam.putInt("extra.offset", mOffset);
        mBundleParam.putString("extra.account.key", mAcccountKey);
        getLoaderManager().initLoader(356, mBundleParam, mDataListLoaderCallbacks);
    }


}
